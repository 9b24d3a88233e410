/*
 * Wizard page where the user picks the startup window. A radio group is filled from SettingsValues
 * when the control is built and laid out in a themed panel. saveSettings writes the chosen value
 * back before the base save runs.
 */
package com.miratra.nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import nortania.BuildInfo;
import nortania.ChoiceRadioGroup;
import nortania.WizardPage;
import nortania.GroupBorder;
import nortania.LayoutBuilder;
import nortania.SearchInput;
import nortania.SettingsValues;
import nortania.ControlFactory;

final class StartupPage extends WizardPage {
  private final SettingsValues settings;
  /**
   * This stays null until createControl runs, and saveSettings reads it, so the control must be
   * built before saving.
   */
  private ChoiceRadioGroup startupChoice;

  public StartupPage(@NotNull final SetupWizard f, final SettingsValues settings) {
    super("Initial Window", f);
    this.settings = settings;
  }

  @Override
  public String getDescription() {
    return "Select whether the File Manager or classic Welcome-window should be shown when starting " + BuildInfo.getProductName()
        + " without command line parameters.";
  }

  @NotNull
  @Override
  public Control createControl(@NotNull final Composite parent) {
    final Composite panel = ControlFactory.createThemedPanel(parent);

    final GroupBorder radioBorder = new GroupBorder();
    startupChoice = ChoiceRadioGroup.create("On startup show", "Dual-pane File Manager", "Classic Welcome-window", radioBorder, true, panel);
    // Preselects the stored choice so the page opens on the current setting.
    startupChoice.setValue(settings.getInitialWindow());

    final SearchInput searchInput = SearchInput.create();
    startupChoice.setSearchInput(searchInput);
    searchInput.finish();

    LayoutBuilder builder = LayoutBuilder.forComposite(panel);
    builder.addColumn2();
    builder.addColumnOfSecondaryWidth();
    builder.addFillColumn();
    builder.addRow(0, radioBorder);
    builder.addGrowRow();
    builder.addWidgetSpan(startupChoice, 0, 0, 2, 1);
    return panel;
  }

  @Override
  protected void saveSettings(@NotNull Runnable onReady) {
    // The new choice goes into settings before the base save runs with onReady.
    settings.setInitialWindow(startupChoice.getValue());
    super.saveSettings(onReady);
  }
}
