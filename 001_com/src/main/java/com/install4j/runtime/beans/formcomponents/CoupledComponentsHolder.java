package com.install4j.runtime.beans.formcomponents;

import java.util.List;

/**
 * A form component whose selection state enables or disables other form components.
 */
public interface CoupledComponentsHolder {
    List<String> getCoupledComponentIds();

    void setCoupledComponentIds(List<String> coupledComponentIds);

    boolean isInverseCoupling();

    void setInverseCoupling(boolean inverseCoupling);
}
