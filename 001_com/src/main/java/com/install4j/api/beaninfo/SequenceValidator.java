package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

/**
 * Tells whether a bean may not be moved past another bean in its sequence.
 */
public interface SequenceValidator {
    boolean isBarrier(Bean bean, Bean otherBean);
}
