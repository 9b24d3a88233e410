/*
 * Filter that accepts an object only when, cast to String, it is in the given set; a non-String
 * object throws ClassCastException.
 */
package com.miratra.sc.application;

import java.util.Set;

import nortania.ObjectFilter;

/*package*/ class SetMembershipFilter extends ObjectFilter {
    final Set allowed;

    /*package*/ SetMembershipFilter(Set allowed) {
        this.allowed = allowed;
    }

    protected boolean contains(String option) {
        return allowed.contains(option);
    }

    @Override
    protected boolean accepts(Object object) {
        return contains((String)object);
    }
}
