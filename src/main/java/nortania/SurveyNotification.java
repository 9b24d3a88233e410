/*
 * Shows a survey's text and choices inside a notification and routes its links. A vote submits the
 * survey through the checker's update service, a skip only hides the notice, and any other action
 * goes to the base class.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class SurveyNotification extends Notification {
  final UpdateChecker owner;
  final Survey survey;
  private final String voteAction = actionId("vote");
  private final String skipAction = actionId("skip");

  SurveyNotification(UpdateChecker owner, String id, String title, String message, NotificationSeverity severity, NotificationGroup options, boolean closeable, NotificationsHost parentWindow, Survey survey) {
    super(id, title, message, severity, options, closeable, parentWindow);
    this.owner = owner;
    this.survey = survey;
  }

  @Override
  public void render(@NotNull CellWriter content) {
    content.write(survey.getText());
    content.newLines(2);
    addChoices(survey.getChoices(), voteAction, content);
    addSeparator(content);
    addCountdown(content);
    addSeparator(content);
    addCloseHint(content);
  }

  @Override
  public void performAction(@NotNull String action) {
    if (action.equals(voteAction)) {
      // Passes a callback that makes the notice visible again, then hides it straight after
      // submitting.
      Surveys.submitSurvey(survey, owner.updater, () -> setVisible(true), AppContext2.getInstance().getPanelContext());
      setVisible(false);
    } else if (action.equals(skipAction)) {
      setVisible(false);
    } else {
      super.performAction(action);
    }
  }

  @Override
  protected void handleClose() {
    close(1);
  }
}
