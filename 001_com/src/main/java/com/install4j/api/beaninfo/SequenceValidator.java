package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

import java.util.List;

/**
 * Restricts where a bean may stand in its sequence: it may not be moved past a barrier, and a new
 * bean can be given its insert position.
 */
public interface SequenceValidator {
    boolean isBarrier(Bean bean, Bean otherBean);

    /**
     * The index at which the new bean is inserted among the beans, or -1 for no preference.
     */
    int getInsertIndex(Bean bean, List<Bean> beans);
}
