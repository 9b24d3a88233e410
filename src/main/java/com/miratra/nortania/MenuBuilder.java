/*
 * Menu builder that adds one bundle group, made from the default bundle source, to its sections
 * using the given bundles, then registers that group.
 */
package com.miratra.nortania;

import nortania.AbstractMenuBuilder;
import nortania.BundleGroup;
import nortania.BundleSet;
import nortania.BundleSource;

final class MenuBuilder extends AbstractMenuBuilder {
    MenuBuilder(final BundleSet bundles) {
        final BundleGroup feedbackBundles = new BundleGroup(BundleSource.getDefault());
        this.addGroup(feedbackBundles, this.sections, bundles);
        this.groups.register(feedbackBundles);
    }
}
