package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.CharsetConfiguredFactory;
import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;

/**
 * The file compare window: the two files side by side, their changes marked and joined, with the previous/next
 * change on the toolbar and on Alt+Up/Alt+Down (F7/Shift+F7), taking the change at the caret, a line or the selected
 * lines from one side into the other (the Changes menu; Alt+Right / Alt+Left) and saving the edited files (Ctrl+S);
 * closing with edits not saved asks first.
 * As the {@link DiffPanel} of its comparison it keeps the syntax-highlighting mode both panes are coloured with.
 */
final class FileCompareWindow implements ViewHandler, DiffController, DiffSession, CompareSettingsReceiver, DiffPanel {
    /** Characters a file's charset cannot hold are written as its replacement (the writers' REPLACE action). */
    private static final CodingErrorHandler REPLACE_ON_ERROR = new CodingErrorHandler() {
    };
    /** The take actions of {@link DiffActions#registerActions} in the order of the Changes menu. */
    static final ActionKey[] TAKE_KEYS = {LineActionKeys.RIGHT_LINE, LineActionKeys.LEFT_LINE,
                                                  MergeActionKeys.RIGHT_BLOCK, MergeActionKeys.LEFT_BLOCK,
                                                  MergeActionKeys.RIGHT_CHANGE, MergeActionKeys.LEFT_CHANGE,
                                                  MergeActionKeys.ALL_RIGHT, MergeActionKeys.ALL_LEFT};
    @NotNull
    private final Shell shell;
    @NotNull
    private final FileCompareModel model;
    @NotNull
    private final FileComparePanel panel;
    @Nullable
    private final Path leftPath;
    @Nullable
    private final Path rightPath;
    @NotNull
    private final PathOptions leftOptions;
    @NotNull
    private final PathOptions rightOptions;
    @Nullable
    private ComparisonPane shown;
    @NotNull
    private final SideEditor leftEditor = new SideEditor(true);
    @NotNull
    private final SideEditor rightEditor = new SideEditor(false);
    @NotNull
    private final DiffActions actions;
    private boolean leftFocused = true;
    /** Whether a take moves the caret on to the next change (Options menu), as the merge window always does. */
    private boolean focusNextChange = true;
    @NotNull
    private final ColorPalette palette;
    /** Holds the text panes and, for two images, the image panes. */
    @NotNull
    private final Composite content;
    @NotNull
    private final StackLayout stack = new StackLayout();
    /** The two images side by side with whether they are equal; made when two images are compared. */
    @Nullable
    private Composite imagePanel;
    @Nullable
    private Label imageStatus;
    @Nullable
    private DualScrollPane images;
    @NotNull
    private final List<TableModel.Listener> busyListeners = new ArrayList<>();
    @NotNull
    private final List<GroupChangeListener> groupListeners = new ArrayList<>();

    FileCompareWindow(@NotNull Display display, @Nullable Shell parent, @NotNull ColorPalette palette,
                      @NotNull CompareOptions options, @NotNull SyncRegistry syncRegistry,
                      @Nullable Path leftPath, @NotNull PathOptions leftOptions,
                      @Nullable Path rightPath, @NotNull PathOptions rightOptions) {
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.leftOptions = leftOptions;
        this.rightOptions = rightOptions;
        this.model = new FileCompareModel(options, leftEditor, rightEditor);
        shell = parent != null ? new Shell(parent, SWT.SHELL_TRIM) : new Shell(display, SWT.SHELL_TRIM);
        shell.setText(title(leftPath) + " \u2194 " + title(rightPath));
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);

        panel = new FileComparePanel(palette, () -> shown, this, this, new MetaLineTexts());
        this.palette = palette;
        content = new Composite(shell, SWT.NONE);
        content.setLayout(stack);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        panel.initialize(content);
        stack.topControl = content.getChildren()[0];
        panel.getPane(true).textView.addListener(SWT.FocusIn, event -> leftFocused = true);
        panel.getPane(false).textView.addListener(SWT.FocusIn, event -> leftFocused = false);
        // no unified view in this window: the actions are used for the two panes only
        actions = new DiffActions(null, panel.getPane(true), panel.getPane(false), this);
        final ActionRegistry registry = new ActionRegistry();
        final MenuSection changes = new MenuSection("Changes");
        registerTakes(actions, registry, changes);
        final ActionRunner menus = new ActionRunner();
        menus.add(changes);
        menus.createMenus(registry, null, shell);
        createToolBar(List.of(tool("Previous Change", CompareImages.getPreviousImage(), () -> navigate(false)),
                              tool("Next Change", CompareImages.getNextImage(), () -> navigate(true)),
                              registry.getAction(LineActionKeys.RIGHT_LINE), registry.getAction(LineActionKeys.LEFT_LINE),
                              tool("Save", null, this::save)), syncRegistry, shell, content, panel::focusPane);
        shell.addListener(SWT.Close, event -> event.doit = confirmClose());
        optionsMenu(options);
        options.accept(this);
        shell.setSize(1000, 700);
    }

    /**
     * The labels and keys of the take actions of {@link DiffActions#registerActions}: each takes from the pane with
     * the caret ("Take Left": the left one, as the focus option's "Take Left/Take Right" says) into the other the
     * change at the caret, its line, its inner-line change or the selected lines.
     */
    static void registerActions(@NotNull ActionBuilder registry) {
        final String group = "File Compare";
        registry.add(LineActionKeys.RIGHT_LINE, "Take Left Change").setGroup(group).setKeys(SWT.ALT, SWT.ARROW_RIGHT);
        registry.add(LineActionKeys.LEFT_LINE, "Take Right Change").setGroup(group).setKeys(SWT.ALT, SWT.ARROW_LEFT);
        registry.add(MergeActionKeys.RIGHT_BLOCK, "Take Left Line").setGroup(group);
        registry.add(MergeActionKeys.LEFT_BLOCK, "Take Right Line").setGroup(group);
        registry.add(MergeActionKeys.RIGHT_CHANGE, "Take Left Inner-Line Change").setGroup(group);
        registry.add(MergeActionKeys.LEFT_CHANGE, "Take Right Inner-Line Change").setGroup(group);
        registry.add(MergeActionKeys.ALL_RIGHT, "Take Left Selection").setGroup(group);
        registry.add(MergeActionKeys.ALL_LEFT, "Take Right Selection").setGroup(group);
    }

    /**
     * Registers the take actions into the registry and lists them in the section; the change takes get the images
     * of the tool bar.
     */
    static void registerTakes(@NotNull DiffActions actions, @NotNull ActionRegistry registry, @NotNull MenuSection section) {
        actions.registerActions(action -> registry.registerAction((Action) action), null);
        for (ActionKey key : TAKE_KEYS) {
            section.addItem(key, FileManagerActions.REGISTRY, registry);
        }
        registry.getAction(LineActionKeys.RIGHT_LINE).setImage(CompareImages.getTakeLeftImage());
        registry.getAction(LineActionKeys.LEFT_LINE).setImage(CompareImages.getTakeRightImage());
    }

    /**
     * The tool bar of the tools above the control; a click on a tool gives the focus back to the pane whose caret
     * the actions use.
     */
    static void createToolBar(@NotNull List<Action> tools, @NotNull SyncRegistry syncRegistry, @NotNull Shell shell,
                              @NotNull Control below, @NotNull Runnable focus) {
        final Control toolBar = Toolbars.create(tools, syncRegistry, shell);
        toolBar.moveAbove(below);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        for (Control tool : ((Composite) toolBar).getChildren()) {
            tool.addListener(SWT.FocusIn, event -> focus.run());
        }
    }

    @NotNull
    private static Action tool(@NotNull String name, @Nullable Image image, @NotNull Runnable runnable) {
        final Action action = new RunnableAction(null, runnable);
        action.setName(name);
        action.setImage(image);
        return action;
    }

    /** The Options menu: how lines and their inner changes are compared; a change diffs the shown texts again. */
    private void optionsMenu(@NotNull CompareOptions options) {
        final Menu bar = shell.getMenuBar();
        final MenuItem header = new MenuItem(bar, SWT.CASCADE);
        header.setText("&Options");
        final Menu menu = new Menu(shell, SWT.DROP_DOWN);
        header.setMenu(menu);
        final DiffOptionsAction diffOptions = new DiffOptionsAction(options, this);
        whitespaceItem(menu, options, DiffOptionLabels.ignoreNoWhitespaceLabel(), WhitespaceIgnoreType.IGNORE_NONE);
        whitespaceItem(menu, options, DiffOptionLabels.ignoreLeadingTrailingWhitespaceLabel(), WhitespaceIgnoreType.IGNORE_LEADING_TRAILING);
        whitespaceItem(menu, options, DiffOptionLabels.ignoreAllWhitespaceLabel(), WhitespaceIgnoreType.IGNORE_ALL);
        new MenuItem(menu, SWT.SEPARATOR);
        checkItem(menu, DiffOptionLabels.ignoreCaseChangeLabel(), options.getIgnoreCaseChanges());
        checkItem(menu, DiffOptionLabels.ignoreLineEndingChangesLabel(), options.getIgnoreLineSeparators());
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem innerLine = new MenuItem(menu, SWT.CASCADE);
        innerLine.setText(DiffOptionLabels.innerLineComparisonLabel());
        final Menu styles = new Menu(shell, SWT.DROP_DOWN);
        innerLine.setMenu(styles);
        for (IdentifierStyle style : new IdentifierStyle[] {IdentifierStyle.characterMode, IdentifierStyle.alphanumericMode,
                                                            IdentifierStyle.javaMode, IdentifierStyle.cppMode, IdentifierStyle.offMode}) {
            final MenuItem item = new MenuItem(styles, SWT.RADIO);
            item.setText(style.getLabel());
            item.setSelection(diffOptions.getInnerLineComparisonType() == style);
            item.addListener(SWT.Selection, event -> {
                if (item.getSelection()) {
                    diffOptions.setInnerLineComparisonType(style);
                }
            });
        }
        final MenuItem trim = new MenuItem(menu, SWT.CHECK);
        trim.setText(DiffOptionLabels.trimInnerLineLabel());
        trim.setSelection(diffOptions.isTrimInnerLineChanges());
        trim.addListener(SWT.Selection, event -> diffOptions.setTrimInnerLineChanges(trim.getSelection()));
        final MenuItem focusNext = new MenuItem(menu, SWT.CHECK);
        focusNext.setText(DiffOptionLabels.focusNextChangeLabel());
        focusNext.setSelection(focusNextChange);
        focusNext.addListener(SWT.Selection, event -> focusNextChange = focusNext.getSelection());
        new MenuItem(menu, SWT.SEPARATOR);
        final HighlightingSelectionHolder highlighting = HighlightingSelectionHolder.create(this, new PanelContext(shell));
        final MenuItem syntax = new MenuItem(menu, SWT.PUSH);
        syntax.setText("Select Syntax-Highlighting\u2026");
        syntax.addListener(SWT.Selection, event -> highlighting.perform());
    }

    private void whitespaceItem(@NotNull Menu menu, @NotNull CompareOptions options, @NotNull String label,
                                @NotNull WhitespaceIgnoreType type) {
        final MenuItem item = new MenuItem(menu, SWT.RADIO);
        item.setText(label);
        item.setSelection(options.getWhitespaceIgnoreType() == type);
        item.addListener(SWT.Selection, event -> {
            if (item.getSelection()) {
                options.setWhitespaceIgnoreType(type);
                apply();
            }
        });
    }

    private void checkItem(@NotNull Menu menu, @NotNull String label, @NotNull BooleanSetting setting) {
        final MenuItem item = new MenuItem(menu, SWT.CHECK);
        item.setText(label);
        item.setSelection(setting.getValue());
        item.addListener(SWT.Selection, event -> {
            setting.setValue(item.getSelection());
            apply();
        });
    }

    /** The model takes the settings from the options itself when it diffs again. */
    @Override
    public void setSettings(@NotNull ComparisonSettings settings) {
    }

    @Override
    public void setTabWidth(int tabWidth) {
        panel.getPane(true).setTabWidth(tabWidth);
        panel.getPane(false).setTabWidth(tabWidth);
    }

    /** Diffs the shown texts (with their edits) again under the changed options. */
    @Override
    public void apply() {
        if (shown == null) {
            return;
        }
        try {
            model.setOptions(model.getOptions());
        }
        catch (ReadException e) {
            showError(null, e);
        }
        show(model.getContents());
    }

    /** Opens the window and shows the comparison (a file that cannot be read is told in a message). */
    void open() {
        shell.open();
        reload();
    }

    @NotNull
    Shell getShell() {
        return shell;
    }

    private void reload() {
        if (showImages()) {
            return;
        }
        final ContentReader reader = new FileContentReader(leftPath, rightPath, provider(leftOptions),
                                                           provider(rightOptions), leftPath != null, rightPath != null, Cancellation.NONE);
        try {
            model.load(reader, Cancellation.NONE);
        }
        catch (ReadException e) {
            showError(null, e);
            return;
        }
        show(model.getContents());
    }

    /** @return whether both files are images: then they are shown side by side (zoomed with Ctrl+wheel) instead of text */
    private boolean showImages() {
        final ImageFingerprint left = image(leftPath);
        final ImageFingerprint right = left != null ? image(rightPath) : null;
        if (left == null || right == null) {
            return false;
        }
        if (images == null) {
            imagePanel = new Composite(content, SWT.NONE);
            imagePanel.setLayout(new GridLayout(1, false));
            imageStatus = new Label(imagePanel, SWT.NONE);
            imageStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            images = new DualScrollPane(palette, imagePanel);
            images.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        imageStatus.setText(left.equals(right) ? "The images are equal." : "The images differ.");
        images.setImages(new ImagePair(left, right));
        stack.topControl = imagePanel;
        content.layout(true, true);
        return true;
    }

    /** @return the file decoded as an image, or null (no file, not readable, not an image) */
    @Nullable
    private static ImageFingerprint image(@Nullable Path path) {
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(path)) {
            return ImageFingerprint.fromStream(in);
        }
        catch (IOException e) {
            return null;
        }
    }

    /** Writes each edited side to its file in the encoding it was read with. */
    private boolean save() {
        final MergeResult result = model.getContents();
        if (result == null) {
            return true;
        }
        return save(leftEditor, leftPath, result.getContents().sourceFile)
               && save(rightEditor, rightPath, result.getContents().targetFile);
    }

    private boolean save(@NotNull SideEditor editor, @Nullable Path path, @NotNull ErrorHandlerProvider encoding) {
        final String text = editor.getText();
        if (!editor.isModified() || text == null || path == null) {
            return true;
        }
        try (Writer writer = encoding.createWriter(Files.newOutputStream(path))) {
            writer.write(text);
        }
        catch (IOException e) {
            showError("Cannot save " + path + ".", e);
            return false;
        }
        editor.setSaved();
        return true;
    }

    /** @return whether the window may close: nothing is unsaved, or the user saved or dropped it */
    private boolean confirmClose() {
        if (!leftEditor.isModified() && !rightEditor.isModified()) {
            return true;
        }
        final int answer = ChoiceDialogs.choose(ConfirmDialog.QUESTION_ICON, null, shell.getText(),
                                                "The compared files have changes that are not saved. Save them?", null,
                                                List.of("Save", "Don't Save"), 0, new PanelContext(shell)).open();
        if (answer == 0) {
            return save();
        }
        return answer == 1;
    }

    /** Shows the error's message, below what failed where that is given. */
    private void showError(@Nullable String failed, @NotNull Exception e) {
        final String message = e.getMessage() != null ? e.getMessage() : e.toString();
        MessageDialogs.showError(null, shell.getText(), failed != null ? failed : message, failed != null ? message : null,
                                 false, new PanelContext(shell));
    }

    /** The comparison is made at once on the UI thread: the window is never busy. */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void addListener(TableModel.Listener listener) {
        busyListeners.add(listener);
    }

    @Override
    public void removeListener(TableModel.Listener listener) {
        busyListeners.remove(listener);
    }

    /** The window reads its two files itself: there is no other document to show. */
    @Override
    public void setModel(@NotNull DocumentModel model) {
    }

    /** Puts the caret of the focused pane on the line. */
    @Override
    public void setFocusedLine(int line) {
        final DiffPane pane = panel.getPane(leftFocused);
        if (line >= 0 && line < pane.textView.getLineCount()) {
            pane.setCaretToLine(line);
        }
    }

    /** Scrolls the focused pane (the other follows) so that the line shows, with the caret on it. */
    @Override
    public void scrollToLine(int line) {
        final DiffPane pane = panel.getPane(leftFocused);
        if (line >= 0 && line < pane.textView.getLineCount()) {
            pane.revealLine(line, null, null, null);
        }
    }

    /** Read-only shows the changes with their context only; editable, the whole texts. */
    @Override
    public void setEditable(boolean editable) {
        model.setReadOnly(!editable);
        if (shown != null) {
            show(model.getContents());
        }
    }

    /** The model takes the settings from the compare options when it diffs the shown texts again. */
    @Override
    public void update(@NotNull ComparisonSettings settings) {
        apply();
    }

    /** The panes are edited by taking changes only: there is no text editor. */
    @Override
    public TextEditor getEditor() {
        return null;
    }

    @Override
    public void addGroupListener(GroupChangeListener listener) {
        groupListeners.add(listener);
    }

    /** @return the syntax-highlighting mode of both panes, or null for none */
    @Nullable
    @Override
    public Context getCurrentGroup() {
        final Context context = model.getOptions();
        return context == Context.NONE ? null : context;
    }

    /** Colours both panes after the syntax-highlighting mode (null: none), the edits kept. */
    @Override
    public void setCurrentGroup(@Nullable Context group) {
        try {
            model.setOptions(group != null ? group : Context.NONE);
        }
        catch (ReadException e) {
            showError(null, e);
        }
        if (shown != null) {
            show(model.getContents());
        }
        for (GroupChangeListener listener : new ArrayList<>(groupListeners)) {
            listener.notifyGroupChanged(this);
        }
    }

    @Nullable
    @Override
    public ComparisonPane getComparison() {
        return shown;
    }

    /**
     * Takes a change into the other side, unless a side is binary or over the size limit (its lines are a summary
     * or a message, not the file's text) or the other side has no file; then the caret stays on its line, or goes to
     * the next change (option).
     */
    @Override
    public void runMerge(@NotNull Runnable merge, @Nullable Boolean side) {
        final ComparisonPane before = shown;
        if (before == null || before.isActive() || (side ? rightPath : leftPath) == null) {
            shell.getDisplay().beep();
            return;
        }
        final DiffStyledText text = panel.getPane(panel.isLeftFocused()).textView;
        final int line = text.getLineAtOffset(text.getCaretOffset());
        merge.run();
        if (shown != before) {
            text.setCaretOffset(text.getOffsetAtLine(Math.min(line, text.getLineCount() - 1)));
            if (focusNextChange) {
                panel.navigate(true);
            }
        }
    }

    @Override
    public void refresh() {
        try {
            model.compareEdited(Cancellation.NONE);
        }
        catch (ReadException e) {
            showError(null, e);
        }
        shown = model.getContents();
    }

    @Override
    public void showComparison(@NotNull ComparisonPane comparison, boolean left) {
        show(comparison);
    }

    private void show(@Nullable ComparisonPane comparison) {
        shown = comparison;
        panel.showComparison(comparison);
        if (comparison != null) {
            panel.moveCaret(null, null);
        }
    }

    private void navigate(boolean forward) {
        if (shown != null && !panel.navigate(forward)) {
            shell.getDisplay().beep();
        }
    }

    @Override
    public boolean handleKey(Event event) {
        final boolean alt = (event.stateMask & SWT.ALT) != 0;
        if ((alt && event.keyCode == SWT.ARROW_DOWN) || (event.keyCode == SWT.F7 && (event.stateMask & SWT.SHIFT) == 0)) {
            navigate(true);
            return true;
        }
        if ((alt && event.keyCode == SWT.ARROW_UP) || (event.keyCode == SWT.F7 && (event.stateMask & SWT.SHIFT) != 0)) {
            navigate(false);
            return true;
        }
        if ((event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 's' || event.keyCode == 'S')) {
            save();
            return true;
        }
        return false;
    }

    @Override
    public void metaLineActivated(int line, @NotNull Object meta) {
        if (meta instanceof MetaBlock) {
            final MetaBlock block = (MetaBlock) meta;
            model.changeVisibility(MergeSide.unified, block.getFrom(), block.getTo());
            show(model.getContents());
        }
    }

    @NotNull
    private static ErrorHandlerProvider provider(@NotNull PathOptions options) {
        final Charset charset = charset(options);
        return new CharsetConfiguredFactory(in -> new InputStreamReader(in, charset),
                                            out -> new OutputStreamWriter(out, charset), REPLACE_ON_ERROR,
                                            options.getCharset() == null);
    }

    @NotNull
    private static Charset charset(@NotNull PathOptions options) {
        return options.getCharset() != null ? options.getCharset() : Charset.defaultCharset();
    }

    @NotNull
    private static String title(@Nullable Path path) {
        if (path == null) {
            return "(none)";
        }
        final Path name = path.getFileName();
        return name != null ? name.toString() : path.toString();
    }
}
