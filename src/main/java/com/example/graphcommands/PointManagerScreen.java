/*
 * Builds an in-game screen for managing saved world points: a paged list of the selected
 * dimension's points, plus a right-hand panel that shows one form at a time (general settings,
 * compass, point display, outline, create or edit). Most actions change some state and then call
 * init, which clears all widgets, resets the panel flags and rebuilds the dimension buttons,
 * action row, point rows and paging; a panel setup method then adds its own widgets and sets its
 * flag. Point data and settings live in ClientCommandHandler: the screen copies a dimension's
 * list, changes the copy, hands it back with setPointsForDimension and saves it under the current
 * server id. Each frame, extractRenderState reads the panel flags to draw the matching background,
 * title and row labels beneath the widgets.
 */
package com.example.graphcommands;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.example.graphcommands.ClientCommandHandler.Point;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.joml.Matrix3x2fStack;

public class PointManagerScreen extends Screen {
    /**
     * Dimension whose points are listed. It is null until the first init picks the world's current
     * dimension; after that only the three dimension buttons change it.
     */
    private ResourceKey<Level> selectedDimension;
    /**
     * Points of the selected dimension whose server id equals the current server's, rebuilt by
     * updatePointsList. The row buttons capture indices into this list.
     */
    private List<Point> points;
    /**
     * -1 means no point is being edited. setupEditForm sets it to the edited row's index, and
     * extractRenderState treats any value of 0 or more as the edit panel being open.
     */
    private int selectedPointIndex = -1;
    private EditBox nameField, xyzField, xField, yField, zField;
    private AbstractSliderButton transparencySlider;
    /**
     * Point transparency from 0 to 1, held between slider moves and the save or create click.
     * Those clicks read this field, not the slider.
     */
    private float transparencyValue;
    private Button colorButton, iconButton;
    /**
     * currentIconIndex indexes ClientCommandHandler.ICONS and is shown by the icon button while
     * custom mode is off. The arrow buttons wrap it around both ends of the array.
     */
    private int currentColorIndex = 0, currentIconIndex = 0;
    /**
     * After a setup method runs, at most one of these panel flags is set, because every path first
     * clears them all through resetState or, for the create form, directly. They choose the panel
     * size, title and labels drawn each frame.
     */
    private boolean isCreatingNewPoint = false;
    private boolean isSettingsMenu = false;
    private boolean isCompassSettingsMenu = false;
    private boolean isPointSettingsMenu = false;
    private boolean isOutlineSettingsMenu = false;
    /**
     * Zero-based page of the point list. pointsPerPage is derived from the window height in init.
     */
    private int currentPage = 0;
    private int pointsPerPage;
    /**
     * Widgets added by a settings panel or by the create and edit forms are also recorded in these
     * lists, so resetState can take them out of the screen's children when the panel changes.
     */
    private List<AbstractWidget> settingsWidgets = new ArrayList<>();
    private List<AbstractWidget> editWidgets = new ArrayList<>();
    private Button shareCoordsButton;
    /**
     * Time in milliseconds at which the share button's label returns to its normal text; -1 means
     * no reset is pending.
     */
    private long shareButtonResetTime = -1;
    /**
     * Hue and brightness picked in the create or edit form, each from 0 to 1. A hue of 0 or less
     * is saved with saturation 0, which gives a grey between black and white.
     */
    private float currentHue = 0.0f;
    private float currentBrightness = 1.0f;
    private PublicSlider hueSlider;
    private PublicSlider brightnessSlider;
    private EditBox customIconField;
    /**
     * When set, the free-text icon field replaces the icon button, and the typed text is saved as
     * the icon.
     */
    private boolean isCustomIconMode = false;

    /**
     * Settings are loaded when the screen object is built, before any widget reads them. The
     * dimension is left null so the first init fills it from the world.
     */
    public PointManagerScreen() {
        super(Component.translatable("screen.graphcommands.point_manager.title"));
        ClientCommandHandler.ensureConfigDirectoryExists();
        ClientCommandHandler.loadSettings();
        selectedDimension = null;
    }

    /**
     * Reloads the selected dimension's points for the current server and keeps only the points
     * tagged with that server id. Without a client or level the list becomes empty, so drawing and
     * paging still have a list to read. Afterwards it drops a selection that now lies past the end
     * and pulls currentPage back into range.
     */
    private void updatePointsList() {
        if (minecraft == null || minecraft.level == null) {
            points = new ArrayList<>();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendOverlayMessage(Component.translatable("screen.graphcommands.message.client_or_world_unavailable"));
            }
            return;
        }
        String currentServerId = ClientCommandHandler.getServerId(minecraft);
        ClientCommandHandler.loadPointsFromFile(selectedDimension, currentServerId);
        List<Point> allPoints = ClientCommandHandler.getPointsForDimension(selectedDimension);
        // The null check runs before equals, so a point with no server id is skipped instead of
        // throwing. The result of toList cannot be modified, so every change elsewhere is made on
        // a copy of the handler's list.
        points = allPoints.stream()
                .filter(point -> point.serverId() != null && point.serverId().equals(currentServerId))
                .toList();
        if (selectedPointIndex >= points.size()) {
            selectedPointIndex = -1;
        }
        // Steps back to the last page that still has points, for example after deleting the only
        // point on the last page.
        if (currentPage > 0 && currentPage * pointsPerPage >= points.size()) {
            // With 8 points per page and 16 points, page 2 starts at index 16, so the page becomes
            // 15 / 8 = 1. On the very first call currentPage is 0, so the division is skipped
            // while pointsPerPage is still unset.
            currentPage = Math.max(0, points.size() - 1) / pointsPerPage;
        }
    }

    /**
     * Closes any open panel. It clears every panel flag and the edit selection, removes the
     * recorded panel widgets from the screen's children so they stop receiving input, and empties
     * both tracking lists. It leaves currentPage and the selected dimension unchanged.
     */
    private void resetState() {
        isSettingsMenu = false;
        isCompassSettingsMenu = false;
        isPointSettingsMenu = false;
        isOutlineSettingsMenu = false;
        isCreatingNewPoint = false;
        selectedPointIndex = -1;
        for (AbstractWidget widget : new ArrayList<>(settingsWidgets)) {
            children().remove(widget);
        }
        settingsWidgets.clear();
        for (AbstractWidget widget : new ArrayList<>(editWidgets)) {
            children().remove(widget);
        }
        editWidgets.clear();
    }

    /**
     * Rebuilds the main layout from scratch: it clears every widget and resets the panel state,
     * then adds the dimension buttons, the create, settings and delete-all row, one row per point
     * on the current page, the paging buttons and the share button. Panel setup methods call it
     * first and add their own widgets afterwards, since any later init would wipe them.
     */
    @Override
    protected void init() {
        super.init();
        clearWidgets();
        resetState();
        
        // Only the first init chooses a dimension. Later calls keep the user's choice and reuse
        // the points list already loaded.
        if (selectedDimension == null) {
            selectedDimension = minecraft != null && minecraft.level != null ? 
                minecraft.level.dimension() : Level.OVERWORLD;
            updatePointsList();
        }
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Height left for point rows after 110 pixels of header and 40 of footer. With a scaled
        // height of 360 that is 210, and 210 / 25 gives 8 rows per page. Math.max keeps at least
        // one row so the page arithmetic never divides by zero.
        int availableHeight = screenHeight - 110 - 40;
        int buttonHeightWithSpacing = 25;
        pointsPerPage = Math.max(1, availableHeight / buttonHeightWithSpacing);

        int y = 30;
        int buttonWidth = 100;
        int buttonHeight = 20;
        // Each dimension button closes the panel, switches dimension, returns to page 0 before
        // reloading the list, and rebuilds the screen. The button for the dimension already shown
        // is made inactive just after it is created.
        Button overworldButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.graphcommands.dimension.overworld"), button -> {
                            resetState();
                            selectedDimension = Level.OVERWORLD;
                            currentPage = 0;
                            updatePointsList();
                            init();
                        })
                .bounds(width / 2 - 150, y, buttonWidth, buttonHeight)
                .build()
        );
        overworldButton.active = selectedDimension != Level.OVERWORLD;

        Button netherButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.graphcommands.dimension.nether"), button -> {
                            resetState();
                            selectedDimension = Level.NETHER;
                            currentPage = 0;
                            updatePointsList();
                            init();
                        })
                .bounds(width / 2 - 50, y, buttonWidth, buttonHeight)
                .build()
        );
        netherButton.active = selectedDimension != Level.NETHER;

        Button endButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.graphcommands.dimension.end"), button -> {
                            resetState();
                            selectedDimension = Level.END;
                            currentPage = 0;
                            updatePointsList();
                            init();
                        })
                .bounds(width / 2 + 50, y, buttonWidth, buttonHeight)
                .build()
        );
        endButton.active = selectedDimension != Level.END;

        y += 30;

        int buttonY = y;
        // Three 99-pixel buttons with 6-pixel gaps start at x 20, 125 and 230. Together they span
        // 309 pixels, the same width as a point row below.
        int actionButtonWidth = 99;
        int gap = 6;

        // The base layout is rebuilt before setupCreateForm runs, because that method adds its
        // widgets without calling init itself.
        addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.create_point"), button -> {
                    resetState();
                    init();
                    setupCreateForm();
                })
                .bounds(20, buttonY, actionButtonWidth, buttonHeight)
                .build()
        );

        addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.settings"), button -> {
                    resetState();
                    init();
                    setupSettingsMenu();
                })
                .bounds(20 + actionButtonWidth + gap, buttonY, actionButtonWidth, buttonHeight)
                .build()
        );

        // Clears the handler's list for this dimension in place, stores it back and saves it under
        // the current server id, or under "unknown" when there is no client. The list view and the
        // screen are then rebuilt, and a chat message is sent.
        addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.delete_all"), button -> {
                    resetState();
                    List<Point> pointsInDimension = ClientCommandHandler.getPointsForDimension(selectedDimension);
                    pointsInDimension.clear();
                    ClientCommandHandler.setPointsForDimension(selectedDimension, pointsInDimension);
                    ClientCommandHandler.savePointsToFile(selectedDimension,
                            minecraft != null ? ClientCommandHandler.getServerId(minecraft) : "unknown");
                    updatePointsList();
                    init();
                    if (minecraft != null && minecraft.player != null) {
                        minecraft.player.sendSystemMessage(Component.translatable("screen.graphcommands.message.all_points_deleted"));
                    }
                })
                .bounds(20 + (actionButtonWidth + gap)*2, buttonY, actionButtonWidth, buttonHeight)
                .build()
        );

        y += 30;

        // Rows cover indices from startIndex up to but not including endIndex, and endIndex is
        // clipped to the list size. For example, 17 points at 8 per page gives page 2 only index
        // 16.
        int startIndex = currentPage * pointsPerPage;
        int endIndex = Math.min(startIndex + pointsPerPage, points.size());
        int totalWidth = 309;
        int buttonSpacing = 3;

        int deleteButtonWidth = 55;
        int toggleButtonWidth = 20;
        // The name button takes what is left of the 309-pixel row: 309 - 55 - 20 - 6 = 228 pixels.
        // The visibility toggle and the delete button follow it, each 3 pixels apart.
        int pointButtonWidth = totalWidth - deleteButtonWidth - toggleButtonWidth - (buttonSpacing * 2);

        for (int i = startIndex; i < endIndex; i++) {
            Point point = points.get(i);
            // The loop variable is copied to a final local so each button's lambda keeps the index
            // of its own row.
            final int index = i;

            // A point whose icon is "default" is shown with a diamond; any other icon text is
            // shown as stored. The whole label takes the point's own color.
            String iconToRender = point.icon().equals("default") ? "♦" : point.icon();
            addRenderableWidget(Button.builder(Component.literal(iconToRender + " " + point.name() + " (" + point.x() + ", " + point.y() + ", " + point.z() + ")")
                    .withStyle(style -> style.withColor(point.color())), button -> {
                resetState();
                init();
                setupEditForm(point, index);
            }).bounds(20, y, pointButtonWidth, buttonHeight).build());

            // A filled block marks a visible point and an empty box a hidden one.
            String toggleText = point.visible() ? "█" : "☐";
            addRenderableWidget(Button.builder(Component.literal(toggleText), button -> {
                // Builds a new Point from every field of the old one with only visible inverted,
                // and puts it into a copy of the handler's list at this row's index. The copy is
                // then stored, saved and the screen rebuilt.
                List<Point> currentPoints = new ArrayList<>(ClientCommandHandler.getPointsForDimension(selectedDimension));
                Point p = currentPoints.get(index);
                Point updatedPoint = new Point(p.x(), p.y(), p.z(), p.color(), p.name(), p.transparency(), p.serverId(), !p.visible(), p.icon(), p.lastTransparency());
                currentPoints.set(index, updatedPoint);
                ClientCommandHandler.setPointsForDimension(selectedDimension, currentPoints);
                ClientCommandHandler.savePointsToFile(selectedDimension,
                        minecraft != null ? ClientCommandHandler.getServerId(minecraft) : "unknown");
                updatePointsList();
                init();

            }).bounds(20 + pointButtonWidth + buttonSpacing, y, toggleButtonWidth, buttonHeight).build());

            // The bounds check on the handler's list makes a stale index do nothing instead of
            // throwing. When it passes, the entry is removed, the list saved and the screen
            // rebuilt.
            addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.delete"), button -> {
                resetState();
                List<Point> pointsInDimension = new ArrayList<>(ClientCommandHandler.getPointsForDimension(selectedDimension));
                if (index >= 0 && index < pointsInDimension.size()) {
                    pointsInDimension.remove(index);
                    ClientCommandHandler.setPointsForDimension(selectedDimension, pointsInDimension);
                    ClientCommandHandler.savePointsToFile(selectedDimension,
                            minecraft != null ? ClientCommandHandler.getServerId(minecraft) : "unknown");
                    updatePointsList();
                    init();
                }
            }).bounds(20 + pointButtonWidth + buttonSpacing + toggleButtonWidth + buttonSpacing, y, deleteButtonWidth, buttonHeight).build());

            y += buttonHeightWithSpacing;
        }

        // Rounds up, so 17 points at 8 per page gives 3 pages. With no points the result is 0, and
        // Next stays inactive because 0 is not less than -1.
        int totalPages = (int) Math.ceil((double) points.size() / pointsPerPage);
        int paginationY = height - 30;
        Button prevButton = addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.previous"), button -> {
            resetState();
            currentPage--;
            init();
        }).bounds(20, paginationY, buttonWidth, buttonHeight).build());
        prevButton.active = currentPage > 0;

        Button nextButton = addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.next"), button -> {
            resetState();
            currentPage++;
            init();
        }).bounds(170, paginationY, buttonWidth, buttonHeight).build());
        nextButton.active = currentPage < totalPages - 1;

        int shareButtonWidth = 150;
        int shareButtonX = width - shareButtonWidth - 20;
        int shareButtonY = paginationY;

        // Copies the player's block position as "x y z" to the clipboard and swaps the button
        // label for 3000 ms. extractRenderState restores the label once shareButtonResetTime has
        // passed. If setting the clipboard throws, a chat message reports it and the label stays
        // unchanged.
        shareCoordsButton = Button.builder(Component.translatable("screen.graphcommands.button.share_coords"), button -> {
            if (minecraft != null && minecraft.player != null) {
                BlockPos pos = minecraft.player.blockPosition();
                String coords = pos.getX() + " " + pos.getY() + " " + pos.getZ();
                try {
                    Minecraft.getInstance().keyboardHandler.setClipboard(coords);
                    button.setMessage(Component.translatable("screen.graphcommands.message.coords_copied"));
                    shareButtonResetTime = System.currentTimeMillis() + 3000;
                } catch (Exception e) {
                    if (minecraft != null && minecraft.player != null) {
                        minecraft.player.sendSystemMessage(Component.translatable("screen.graphcommands.message.clipboard_error"));
                    }
                }
            } else {
                if (minecraft != null) {
                    // With no player there is no chat to send to, so the button shows the message
                    // until the reset time.
                    button.setMessage(Component.translatable("screen.graphcommands.message.only_for_players"));
                    shareButtonResetTime = System.currentTimeMillis() + 3000;
                }
            }
        }).bounds(shareButtonX, shareButtonY, shareButtonWidth, buttonHeight).build();

        addRenderableWidget(shareCoordsButton);
    }

    /**
     * Builds the main settings panel on the right: five toggles, then buttons that open the
     * compass, point and outline sub-panels. Each toggle flips a handler setting and rebuilds only
     * its own label from the new value, without rebuilding the screen, so the panel stays open.
     */
    private void setupSettingsMenu() {
        resetState();
        init();
        settingsWidgets.clear();
        editWidgets.clear();

        // The widget column starts at y 85 and steps 25 per row. fieldX of width - 170 places the
        // 150-pixel widgets on the right of the panel, while extractRenderState draws their labels
        // at width - 300 on the same rows.
        int y = 85;
        int fieldWidth = 150;

        int fieldX = width - 170;

        // The key suffix is chosen from pointsEnabled both when the button is built and again
        // after each flip, so the label changes on every press.
        Button visibilityButton = Button.builder(Component.translatable("screen.graphcommands.button.visibility." + (ClientCommandHandler.pointsEnabled ? "off" : "on")), button -> {
            ClientCommandHandler.setPointsEnabled(!ClientCommandHandler.pointsEnabled);
            button.setMessage(Component.translatable("screen.graphcommands.button.visibility." + (ClientCommandHandler.pointsEnabled ? "off" : "on")));
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(visibilityButton);
        settingsWidgets.add(visibilityButton);
        y += 25;

        Button bracketsButton = Button.builder(Component.translatable("screen.graphcommands.button.format." + (ClientCommandHandler.areBracketsEnabled() ? "on" : "off")), button -> {
            ClientCommandHandler.setBracketsEnabled(!ClientCommandHandler.areBracketsEnabled());
            button.setMessage(Component.translatable("screen.graphcommands.button.format." + (ClientCommandHandler.areBracketsEnabled() ? "on" : "off")));
        }).bounds(fieldX, y, fieldWidth, 20)
        .tooltip(Tooltip.create(Component.translatable("screen.graphcommands.tooltip.format")))
        .build();
        addRenderableWidget(bracketsButton);
        settingsWidgets.add(bracketsButton);
        y += 25;

        Button shortDistButton = Button.builder(Component.translatable("screen.graphcommands.button.short_distance." + (ClientCommandHandler.isShortDistanceEnabled() ? "on" : "off")), button -> {
            ClientCommandHandler.setShortDistanceEnabled(!ClientCommandHandler.isShortDistanceEnabled());
            button.setMessage(Component.translatable("screen.graphcommands.button.short_distance." + (ClientCommandHandler.isShortDistanceEnabled() ? "on" : "off")));
        }).bounds(fieldX, y, fieldWidth, 20)
        .tooltip(Tooltip.create(Component.translatable("screen.graphcommands.tooltip.short_distance")))
        .build();
        addRenderableWidget(shortDistButton);
        settingsWidgets.add(shortDistButton);
        y += 25;

        Button preciseRenderingButton = Button.builder(Component.translatable("screen.graphcommands.button.display_precision." + (ClientCommandHandler.isPreciseRenderingEnabled() ? "precise" : "subpixel")), button -> {
            ClientCommandHandler.setPreciseRenderingEnabled(!ClientCommandHandler.isPreciseRenderingEnabled());
            button.setMessage(Component.translatable("screen.graphcommands.button.display_precision." + (ClientCommandHandler.isPreciseRenderingEnabled() ? "precise" : "subpixel")));
        }).bounds(fieldX, y, fieldWidth, 20)
        .tooltip(Tooltip.create(Component.translatable("screen.graphcommands.tooltip.display_precision")))
        .build();
        addRenderableWidget(preciseRenderingButton);
        settingsWidgets.add(preciseRenderingButton);
        y += 25;

        Button compassModeButton = Button.builder(Component.translatable("screen.graphcommands.button.compass_mode." + (ClientCommandHandler.isCompassModeEnabled() ? "on" : "off")), button -> {
            ClientCommandHandler.setCompassModeEnabled(!ClientCommandHandler.isCompassModeEnabled());
            button.setMessage(Component.translatable("screen.graphcommands.button.compass_mode." + (ClientCommandHandler.isCompassModeEnabled() ? "on" : "off")));
        }).bounds(fieldX, y, fieldWidth, 20)
        .tooltip(Tooltip.create(Component.translatable("screen.graphcommands.button.compass_mode.tooltip")))
        .build();
        addRenderableWidget(compassModeButton);
        settingsWidgets.add(compassModeButton);
        y += 25;

        Button compassSettingsButton = Button.builder(Component.translatable("screen.graphcommands.button.compass_settings"), button -> {
            resetState();
            init();
            setupCompassSettingsMenu();
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(compassSettingsButton);
        settingsWidgets.add(compassSettingsButton);
        y += 25;

        Button pointSettingsButton = Button.builder(Component.translatable("screen.graphcommands.button.point_settings"), button -> {
            resetState();
            init();
            setupPointSettingsMenu();
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(pointSettingsButton);
        settingsWidgets.add(pointSettingsButton);
        y += 25;

        // This button calls setupOutlineSettingsMenu directly, and that method resets and rebuilds
        // the screen itself.
        Button outlineSettingsBtn = Button.builder(Component.translatable("screen.graphcommands.button.outline_settings"), b -> {
            setupOutlineSettingsMenu();
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(outlineSettingsBtn);
        settingsWidgets.add(outlineSettingsBtn);

        // Set last, because the init call at the top runs resetState, which clears this flag.
        isSettingsMenu = true;
    }

    /**
     * Builds the outline sub-panel: a text-outline toggle, a toggle between high and low quality,
     * an outline transparency slider and a Back button.
     */
    private void setupOutlineSettingsMenu() {
        resetState();
        init();
        settingsWidgets.clear();

        int y = 85;
        int fieldWidth = 150;
        int fieldX = width - 170;

        Button textOutlineButton = Button.builder(Component.translatable("screen.graphcommands.button.text_outline." + (ClientCommandHandler.isTextOutlineEnabled() ? "on" : "off")), b -> {
            ClientCommandHandler.setTextOutlineEnabled(!ClientCommandHandler.isTextOutlineEnabled());
            b.setMessage(Component.translatable("screen.graphcommands.button.text_outline." + (ClientCommandHandler.isTextOutlineEnabled() ? "on" : "off")));
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(textOutlineButton);
        settingsWidgets.add(textOutlineButton);
        y += 25;

        Button highQualityOutlineButton = Button.builder(Component.translatable("screen.graphcommands.button.outline_quality." + (ClientCommandHandler.isHighQualityOutlineEnabled() ? "high" : "low")), b -> {
            ClientCommandHandler.setHighQualityOutlineEnabled(!ClientCommandHandler.isHighQualityOutlineEnabled());
            b.setMessage(Component.translatable("screen.graphcommands.button.outline_quality." + (ClientCommandHandler.isHighQualityOutlineEnabled() ? "high" : "low")));
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(highQualityOutlineButton);
        settingsWidgets.add(highQualityOutlineButton);
        y += 25;

        // The slider value is stored directly as the transparency from 0 to 1. Once the slider
        // moves, the label never reads below 1%: a value of 0.004 shows 1% while 0.004 is stored.
        AbstractSliderButton outlineAlphaSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(ClientCommandHandler.getOutlineTransparency() * 100) + "%"), ClientCommandHandler.getOutlineTransparency()) {
            @Override
            protected void updateMessage() { setMessage(Component.literal((int)(Math.max(1, value * 100)) + "%")); }
            @Override
            protected void applyValue() { ClientCommandHandler.setOutlineTransparency((float) value); }
        };
        addRenderableWidget(outlineAlphaSlider);
        settingsWidgets.add(outlineAlphaSlider);
        y += 25;

        // Back reopens the main settings panel, which resets and rebuilds everything before adding
        // its own widgets.
        addRenderableWidget(Button.builder(Component.translatable("screen.graphcommands.button.back"), b -> setupSettingsMenu()).bounds(fieldX, y, fieldWidth, 20).build());
        
        // Set after init has run inside this method, because resetState would clear it.
        isOutlineSettingsMenu = true;
    }

    private void setupPointSettingsMenu() {
        resetState();
        init();
        settingsWidgets.clear();
        editWidgets.clear();

        int y = 85;
        int fieldWidth = 150;
        int fieldX = width - 170;

        // Stores the slider's 0 to 1 value directly as the global transparency. The label
        // truncates, so 0.257 reads 25%.
        AbstractSliderButton globalTransparencySlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(ClientCommandHandler.getGlobalTransparency() * 100) + "%"), ClientCommandHandler.getGlobalTransparency()) {
            @Override
            protected void updateMessage() { setMessage(Component.literal((int)(value * 100) + "%")); }
            @Override
            protected void applyValue() { ClientCommandHandler.setGlobalTransparency((float) value); }
        };
        addRenderableWidget(globalTransparencySlider);
        settingsWidgets.add(globalTransparencySlider);
        y += 25;

        float textScale = ClientCommandHandler.getTextScale();
        // Maps a scale from 0.5 to 1.0 onto the slider's 0 to 1 range, so 0.75 becomes 0.5. The
        // slider maps back with 0.5 + value * 0.5, so text cannot be set below half size or above
        // full size from here.
        float textSliderValue = (textScale - 0.5f) / 0.5f;
        AbstractSliderButton textScaleSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(textScale * 100) + "%"), textSliderValue) {
            @Override
            protected void updateMessage() {
                float scale = (float) (0.5 + value * 0.5);
                setMessage(Component.literal((int)(scale * 100) + "%"));
            }
            @Override
            protected void applyValue() {
                float newScale = (float) (0.5 + value * 0.5);
                ClientCommandHandler.setTextScale(newScale);
            }
        };
        addRenderableWidget(textScaleSlider);
        settingsWidgets.add(textScaleSlider);
        y += 25;

        float iconScale = ClientCommandHandler.getIconScale();
        // Same 0.5 to 1.0 mapping as the text scale: a stored icon scale of 1.0 puts the slider at
        // its right end.
        float iconSliderValue = (iconScale - 0.5f) / 0.5f;
        AbstractSliderButton iconScaleSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(iconScale * 100) + "%"), iconSliderValue) {
            @Override
            protected void updateMessage() {
                float scale = (float) (0.5 + value * 0.5);
                setMessage(Component.literal((int)(scale * 100) + "%"));
            }
            @Override
            protected void applyValue() {
                float newScale = (float) (0.5 + value * 0.5);
                ClientCommandHandler.setIconScale(newScale);
            }
        };
        addRenderableWidget(iconScaleSlider);
        settingsWidgets.add(iconScaleSlider);
        y += 25;

        float farFadeDistance = ClientCommandHandler.getFarFadeDistance();
        // The far fade slider covers 0 to 1000 blocks, and any result under 50 is stored as 0 and
        // labelled Disabled. For example, value 0.04 gives 40, stored as 0, while value 0.3 gives
        // 300 blocks.
        float farFadeSliderValue = farFadeDistance / 1000.0f;
        AbstractSliderButton farFadeSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal(farFadeDistance == 0 ? "Disabled" : (int)farFadeDistance + " blocks"), farFadeSliderValue) {
            @Override
            protected void updateMessage() {
                int distance = (int)(value * 1000);
                if (distance < 50) distance = 0;
                setMessage(Component.literal(distance == 0 ? "Disabled" : distance + " blocks"));
            }
            @Override
            protected void applyValue() {
                int distance = (int)(value * 1000);
                if (distance < 50) distance = 0;
                ClientCommandHandler.setFarFadeDistance(distance);
            }
        };
        addRenderableWidget(farFadeSlider);
        settingsWidgets.add(farFadeSlider);
        y += 25;

        float nearFadeDistance = ClientCommandHandler.getNearFadeDistance();
        // Near fade runs from 3 to 15 blocks, with slider position (distance - 3) / 12. The way
        // back truncates: value 0.5 gives 3 + 6 = 9 and 0.99 gives 3 + 11 = 14, so only the far
        // right end reaches 15.
        float nearFadeSliderValue = (nearFadeDistance - 3.0f) / 12.0f;
        AbstractSliderButton nearFadeSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)nearFadeDistance + " blocks"), nearFadeSliderValue) {
            @Override
            protected void updateMessage() {
                int distance = 3 + (int)(value * 12);
                setMessage(Component.literal(distance + " blocks"));
            }
            @Override
            protected void applyValue() {
                int distance = 3 + (int)(value * 12);
                ClientCommandHandler.setNearFadeDistance(distance);
            }
        };
        addRenderableWidget(nearFadeSlider);
        settingsWidgets.add(nearFadeSlider);
        y += 25;

        Button backButton = Button.builder(Component.translatable("screen.graphcommands.button.back"), button -> {
            resetState();
            init();
            setupSettingsMenu();
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(backButton);
        settingsWidgets.add(backButton);

        // Set last, after the init call above has cleared all flags.
        isPointSettingsMenu = true;
    }

    /**
     * Builds the compass sub-panel with sliders for animation duration, bar transparency, points
     * transparency and bar height, then a Back button. Each slider writes to the handler as it
     * moves.
     */
    private void setupCompassSettingsMenu() {
        resetState();
        init();
        settingsWidgets.clear();
        editWidgets.clear();

        int y = 85;
        int fieldWidth = 150;

        int fieldX = width - 170;

        float animationDuration = ClientCommandHandler.getCompassAnimationDuration();
        // Duration runs from 50 to 500 and is rounded down to a multiple of 50. Value 0.3 gives 50
        // + 135 = 185, which is shown and stored as 150.
        float durationSliderValue = (animationDuration - 50.0f) / 450.0f;
        AbstractSliderButton durationSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal("" + (int)animationDuration), durationSliderValue) {
            @Override
            protected void updateMessage() {
                int duration = 50 + (int)(value * 450);
                duration = (duration / 50) * 50;
                setMessage(Component.literal("" + duration));
            }
            @Override
            protected void applyValue() {
                int duration = 50 + (int)(value * 450);
                duration = (duration / 50) * 50;
                ClientCommandHandler.setCompassAnimationDuration(duration);
            }
        };
        addRenderableWidget(durationSlider);
        settingsWidgets.add(durationSlider);
        y += 25;

        float barTransparency = ClientCommandHandler.getCompassBarTransparency();
        // Both compass transparency sliders cover 0.5 to 1.0 with position (t - 0.5) / 0.5, so 0.8
        // sits at slider value 0.6.
        float barTransparencySliderValue = (barTransparency - 0.5f) / 0.5f;
        AbstractSliderButton barTransparencySlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(barTransparency * 100) + "%"), barTransparencySliderValue) {
            @Override
            protected void updateMessage() {
                float transparency = (float) (0.5 + value * 0.5);
                setMessage(Component.literal((int)(transparency * 100) + "%"));
            }
            @Override
            protected void applyValue() {
                float transparency = (float) (0.5 + value * 0.5);
                ClientCommandHandler.setCompassBarTransparency(transparency);
            }
        };
        addRenderableWidget(barTransparencySlider);
        settingsWidgets.add(barTransparencySlider);
        y += 25;

        float pointsTransparency = ClientCommandHandler.getCompassPointsTransparency();
        float pointsTransparencySliderValue = (pointsTransparency - 0.5f) / 0.5f;
        AbstractSliderButton pointsTransparencySlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(pointsTransparency * 100) + "%"), pointsTransparencySliderValue) {
            @Override
            protected void updateMessage() {
                float transparency = (float) (0.5 + value * 0.5);
                setMessage(Component.literal((int)(transparency * 100) + "%"));
            }
            @Override
            protected void applyValue() {
                float transparency = (float) (0.5 + value * 0.5);
                ClientCommandHandler.setCompassPointsTransparency(transparency);
            }
        };
        addRenderableWidget(pointsTransparencySlider);
        settingsWidgets.add(pointsTransparencySlider);
        y += 25;

        float barHeight = ClientCommandHandler.getCompassBarHeight();
        // Bar height covers 2 to 5. The label truncates to a whole number while the stored height
        // keeps the fraction, so value 0.5 shows 3 and stores 3.5.
        float barHeightSliderValue = (barHeight - 2.0f) / 3.0f;
        AbstractSliderButton barHeightSlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal("" + (int)barHeight), barHeightSliderValue) {
            @Override
            protected void updateMessage() {
                int height = 2 + (int)(value * 3);
                setMessage(Component.literal("" + height));
            }
            @Override
            protected void applyValue() {
                float height = 2.0f + (float)(value * 3);
                ClientCommandHandler.setCompassBarHeight(height);
            }
        };
        addRenderableWidget(barHeightSlider);
        settingsWidgets.add(barHeightSlider);
        y += 25;

        Button backButton = Button.builder(Component.translatable("screen.graphcommands.button.back"), button -> {
            resetState();
            init();
            setupSettingsMenu();
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(backButton);
        settingsWidgets.add(backButton);

        // Set last so the init call at the top of this method does not clear it.
        isCompassSettingsMenu = true;
    }

    /**
     * Opens the edit form for the point at index. The form has name, combined and separate
     * coordinate fields, transparency, brightness, an icon chooser and hue, then a save button,
     * all filled from the point. Nothing reaches the handler until save, which replaces the entry
     * at index and keeps the point's visible flag.
     */
    private void setupEditForm(Point point, int index) {
        isCreatingNewPoint = false;
        resetState();
        init();
        settingsWidgets.clear();
        editWidgets.clear();

        int y = 85;
        int fieldWidth = 150;

        int fieldX = width - 170;

        // Name
        nameField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(point.name()));
        nameField.setValue(point.name());
        addRenderableWidget(nameField);
        editWidgets.add(nameField);
        y += 25;

        // XYZ (Copy/Paste)
        xyzField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.translatable("screen.graphcommands.label.xyz_placeholder"));
        xyzField.setValue(point.x() + " " + point.y() + " " + point.z());
        // Typing or pasting three whitespace-separated parts copies them into the X, Y and Z
        // fields: "100 64 -20" sets 100, 64 and -20, while "100 64" changes nothing. The parts are
        // not checked as numbers here; save parses them. The null checks matter because the X, Y
        // and Z fields are created after this one.
        xyzField.setResponder((text) -> {
            String[] parts = text.trim().split("\\s+");
            if (parts.length == 3) {
                try {
                    if (xField != null) xField.setValue(parts[0]);
                    if (yField != null) yField.setValue(parts[1]);
                    if (zField != null) zField.setValue(parts[2]);
                } catch (Exception ignored) {}
            }
        });
        addRenderableWidget(xyzField);
        editWidgets.add(xyzField);
        y += 25;

        // X
        xField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(String.valueOf(point.x())));
        xField.setValue(String.valueOf(point.x()));
        addRenderableWidget(xField);
        editWidgets.add(xField);
        y += 25;

        // Y
        yField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(String.valueOf(point.y())));
        yField.setValue(String.valueOf(point.y()));
        addRenderableWidget(yField);
        editWidgets.add(yField);
        y += 25;

        // Z
        zField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(String.valueOf(point.z())));
        zField.setValue(String.valueOf(point.z()));
        addRenderableWidget(zField);
        editWidgets.add(zField);
        y += 25;

        // Transparency
        transparencyValue = point.transparency();
        // Moving the slider only updates transparencyValue; the point keeps its old transparency
        // until save.
        transparencySlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal((int)(transparencyValue * 100) + "%"), transparencyValue) {
            @Override
            protected void updateMessage() {
                setMessage(Component.literal((int)(value * 100) + "%"));
            }
            @Override
            protected void applyValue() {
                transparencyValue = (float) value;
            }
        };
        addRenderableWidget(transparencySlider);
        editWidgets.add(transparencySlider);
        y += 25;

        float[] hsb = new float[3];
        // Splits the packed 0xRRGGBB color into its three bytes for RGBtoHSB. Saturation is read
        // but the form keeps only hue and brightness, so 0xFF8080 comes back as full red 0xFF0000
        // after saving.
        Color.RGBtoHSB((point.color() >> 16) & 0xFF, (point.color() >> 8) & 0xFF, point.color() & 0xFF, hsb);
        currentHue = hsb[0];
        currentBrightness = hsb[2];
        // Near-grey colours carry no meaningful hue, so hue is forced to 0 here. The save step
        // treats hue 0 as saturation 0, so a grey point stays grey. For example, 0x808080 gives
        // saturation 0 and is saved back as grey at about 0.5 brightness. A saturated red also
        // decodes to hue 0, so it takes hue 1, the same red at the slider's other end.
        if (hsb[1] < 0.01f) currentHue = 0.0f; 
        else if (currentHue == 0.0f) currentHue = 1.0f;
        transparencyValue = point.transparency();

        int sectionGap = 4;
        // The 150-pixel row splits into two 73-pixel halves 4 pixels apart. Brightness takes the
        // left half; the right half holds a 49-pixel icon button between two 10-pixel arrows with
        // 2-pixel gaps (73 - 20 - 4 = 49).
        int sectionWidth = (fieldWidth - sectionGap) / 2;
        int sideButtonWidth = 10;
        int internalGap = 2;
        int centralButtonWidth = sectionWidth - (sideButtonWidth * 2) - (internalGap * 2);

        brightnessSlider = new PublicSlider(fieldX, y, sectionWidth, 20, Component.translatable("screen.graphcommands.label.brightness"), currentBrightness) {
            @Override
            protected void updateMessage() {
                setMessage(Component.translatable("screen.graphcommands.label.brightness"));
            }
            @Override
            protected void applyValue() { 
                currentBrightness = (float) value; 
                // Moving brightness calls hueSlider.forceUpdate so the hue label is recolored with
                // the new brightness. The null check covers the time before the hue slider exists.
                if (hueSlider != null) hueSlider.forceUpdate();
            }
        };
        addRenderableWidget(brightnessSlider);
        editWidgets.add(brightnessSlider);

        int iconX = fieldX + sectionWidth + sectionGap;
        // The custom icon field occupies the same spot as the icon button, and
        // updateIconWidgetVisibility shows only one of them. In this form typed icons are limited
        // to 16 characters.
        customIconField = new EditBox(font, iconX + sideButtonWidth + internalGap, y, centralButtonWidth, 20, Component.literal(""));
        customIconField.setMaxLength(16);
        addRenderableWidget(customIconField);
        editWidgets.add(customIconField);

        // Switches to free text and pre-fills the field with the symbol shown on the button, or
        // leaves it empty when the button shows the diamond used for "default". Focus then moves
        // to the field.
        iconButton = Button.builder(Component.literal(""), b -> {
            isCustomIconMode = true;
            customIconField.setValue(b.getMessage().getString().equals("♦") ? "" : b.getMessage().getString());
            setFocused(customIconField);
            updateIconWidgetVisibility();
        }).bounds(iconX + sideButtonWidth + internalGap, y, centralButtonWidth, 20).tooltip(Tooltip.create(Component.translatable("screen.graphcommands.tooltip.icon_button"))).build();
        addRenderableWidget(iconButton);
        editWidgets.add(iconButton);

        addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            isCustomIconMode = false;
            // Steps back one icon with wrap-around and leaves custom mode. Adding the array length
            // first keeps the remainder non-negative, so with 5 icons index 0 goes to 4.
            currentIconIndex = (currentIconIndex - 1 + ClientCommandHandler.ICONS.length) % ClientCommandHandler.ICONS.length;
            updateIconButtonText();
            updateIconWidgetVisibility();
        }).bounds(iconX, y, sideButtonWidth, 20).build());
        
        addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            isCustomIconMode = false;
            currentIconIndex = (currentIconIndex + 1) % ClientCommandHandler.ICONS.length;
            updateIconButtonText();
            updateIconWidgetVisibility();
        }).bounds(iconX + sideButtonWidth + internalGap + centralButtonWidth + internalGap, y, sideButtonWidth, 20).build());

        // An icon found in ICONS selects that entry. Any other text opens the form in custom mode
        // with that text in the field.
        int idx = getIconIndex(point.icon());
        if (idx != -1) { isCustomIconMode = false; currentIconIndex = idx; }
        else { isCustomIconMode = true; customIconField.setValue(point.icon()); }
        
        updateIconButtonText();
        updateIconWidgetVisibility();
        y += 25;

        // The label is drawn in the color given by the slider's hue and the current brightness,
        // using the same saturation rule as save, so hue 0 shows a grey at the chosen brightness.
        hueSlider = new PublicSlider(fieldX, y, fieldWidth, 20, Component.translatable("screen.graphcommands.label.color_hue"), currentHue) {
            @Override
            protected void updateMessage() {
                float sat = value <= 0.0 ? 0.0f : 1.0f;
                int rgb = Color.HSBtoRGB((float)value, sat, currentBrightness) & 0xFFFFFF;
                setMessage(Component.translatable("screen.graphcommands.label.color_hue").copy().withStyle(s -> s.withColor(rgb)));
            }
            @Override
            protected void applyValue() { currentHue = (float) value; }
        };
        // Colors the label immediately, since the constructor only sets the plain translated text.
        hueSlider.forceUpdate();
        addRenderableWidget(hueSlider);
        editWidgets.add(hueSlider);
        y += 25;

        // Сохранение
        Button saveButton = Button.builder(Component.translatable("screen.graphcommands.button.save_changes"), b -> {
            try {
                float sat = currentHue <= 0.0f ? 0.0f : 1.0f;
                int color = Color.HSBtoRGB(currentHue, sat, currentBrightness) & 0xFFFFFF;
                String icon = isCustomIconMode ? (customIconField.getValue().isEmpty() ? "default" : customIconField.getValue()) : ClientCommandHandler.ICONS[currentIconIndex];
                String sid = minecraft != null ? ClientCommandHandler.getServerId(minecraft) : "unknown";
                List<Point> list = new ArrayList<>(ClientCommandHandler.getPointsForDimension(selectedDimension));
                // If index no longer fits the handler's list, the click does nothing.
                if (index >= 0 && index < list.size()) {
                    list.set(index, new Point(Integer.parseInt(xField.getValue()), Integer.parseInt(yField.getValue()), Integer.parseInt(zField.getValue()), color, nameField.getValue(), transparencyValue, sid, point.visible(), icon, 0.0f));
                    ClientCommandHandler.setPointsForDimension(selectedDimension, list);
                    ClientCommandHandler.savePointsToFile(selectedDimension, sid);
                    resetState(); updatePointsList(); init();
                }
            } catch (Exception ignored) {}
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(saveButton);
        editWidgets.add(saveButton);

        // Set at the end because resetState, run here and inside init, resets it to -1.
        // extractRenderState uses it to show the edit panel.
        selectedPointIndex = index;
    }

    /**
     * Builds the create form with the same layout as the edit form. It is pre-filled with the
     * player's block position, a default name, full opacity, brightness 1, hue 0 and the first
     * icon. It clears the panel flags itself but neither calls init nor removes earlier panel
     * widgets, so the base screen must be rebuilt before it runs.
     */
    private void setupCreateForm() {
        isCreatingNewPoint = true;
        selectedPointIndex = -1;
        isSettingsMenu = false;
        isCompassSettingsMenu = false;
        isOutlineSettingsMenu = false;
        isPointSettingsMenu = false;
        editWidgets.clear();

        int y = 85;
        int fieldWidth = 150;
        int fieldX = width - 170;

        currentHue = 0.0f;
        currentBrightness = 1.0f;
        transparencyValue = 1.0f;
        
        String dX = "0", dY = "0", dZ = "0";
        if (minecraft != null && minecraft.player != null) {
            // Math.floor before the cast rounds negative positions down, so x = -3.4 gives -4, the
            // block the player stands in; a plain cast would give -3.
            dX = String.valueOf((int)Math.floor(minecraft.player.getX()));
            dY = String.valueOf((int)Math.floor(minecraft.player.getY()));
            dZ = String.valueOf((int)Math.floor(minecraft.player.getZ()));
        }

        nameField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.translatable("screen.graphcommands.label.name"));
        // Names are limited to 32 characters; the default name comes from the translation for the
        // current language.
        nameField.setMaxLength(32);
        nameField.setValue(Component.translatable("screen.graphcommands.default_point_name").getString());
        addRenderableWidget(nameField); editWidgets.add(nameField);
        y += 25;

        xyzField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.translatable("screen.graphcommands.label.xyz_placeholder"));
        xyzField.setValue(dX + " " + dY + " " + dZ);
        // Same rule as the edit form: exactly three whitespace-separated parts are copied into the
        // X, Y and Z fields, and anything else is ignored.
        xyzField.setResponder((text) -> {
            String[] parts = text.trim().split("\\s+");
            if (parts.length == 3) {
                try { if (xField != null) xField.setValue(parts[0]); if (yField != null) yField.setValue(parts[1]); if (zField != null) zField.setValue(parts[2]); } catch (Exception ignored) {}
            }
        });
        addRenderableWidget(xyzField); editWidgets.add(xyzField);
        y += 25;

        xField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(dX)); xField.setValue(dX); addRenderableWidget(xField); editWidgets.add(xField); y += 25;
        yField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(dY)); yField.setValue(dY); addRenderableWidget(yField); editWidgets.add(yField); y += 25;
        zField = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(dZ)); zField.setValue(dZ); addRenderableWidget(zField); editWidgets.add(zField); y += 25;
        // Starts at 1.0, matching the transparencyValue set above, so a point created without
        // moving this slider is fully opaque.
        transparencySlider = new AbstractSliderButton(fieldX, y, fieldWidth, 20, Component.literal("100%"), 1.0) {
            @Override protected void updateMessage() { setMessage(Component.literal((int)(value * 100) + "%")); }
            @Override protected void applyValue() { transparencyValue = (float) value; }
        };
        addRenderableWidget(transparencySlider); editWidgets.add(transparencySlider); y += 25;

        int sectionGap = 4;
        int sectionWidth = (fieldWidth - sectionGap) / 2;

        brightnessSlider = new PublicSlider(fieldX, y, sectionWidth, 20, Component.translatable("screen.graphcommands.label.brightness"), 1.0) {
            @Override protected void updateMessage() { setMessage(Component.translatable("screen.graphcommands.label.brightness")); }
            @Override protected void applyValue() { currentBrightness = (float) value; if (hueSlider != null) hueSlider.forceUpdate(); }
        };
        addRenderableWidget(brightnessSlider); editWidgets.add(brightnessSlider);

        int iconX = fieldX + sectionWidth + sectionGap;
        // The custom field and icon button both take the 49 pixels between the arrows, 12 pixels
        // in from the section's left edge (73 - 24 = 49), the same positions as in the edit form.
        customIconField = new EditBox(font, iconX + 12, y, sectionWidth - 24, 20, Component.literal(""));
        addRenderableWidget(customIconField); editWidgets.add(customIconField);

        // Unlike the edit form, clicking here switches to the text field without pre-filling it.
        iconButton = Button.builder(Component.literal(""), b -> {
            isCustomIconMode = true;
            updateIconWidgetVisibility();
        }).bounds(iconX + 12, y, sectionWidth - 24, 20).build();
        addRenderableWidget(iconButton); editWidgets.add(iconButton);

        addRenderableWidget(Button.builder(Component.literal("<"), b -> { isCustomIconMode = false; currentIconIndex = (currentIconIndex - 1 + ClientCommandHandler.ICONS.length) % ClientCommandHandler.ICONS.length; updateIconButtonText(); updateIconWidgetVisibility(); }).bounds(iconX, y, 10, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> { isCustomIconMode = false; currentIconIndex = (currentIconIndex + 1) % ClientCommandHandler.ICONS.length; updateIconButtonText(); updateIconWidgetVisibility(); }).bounds(iconX + sectionWidth - 10, y, 10, 20).build());
        
        // Starts on the first built-in icon before the button label and widget visibility are set.
        isCustomIconMode = false;
        currentIconIndex = 0;
        updateIconButtonText();
        updateIconWidgetVisibility();
        y += 25;

        // Starts at hue 0, which save treats as saturation 0. With brightness 1, a point created
        // without touching the color sliders is white, 0xFFFFFF.
        hueSlider = new PublicSlider(fieldX, y, fieldWidth, 20, Component.translatable("screen.graphcommands.label.color_hue"), 0.0) {
            @Override protected void updateMessage() { float sat = value <= 0.0 ? 0.0f : 1.0f; int rgb = Color.HSBtoRGB((float)value, sat, currentBrightness) & 0xFFFFFF; setMessage(Component.translatable("screen.graphcommands.label.color_hue").copy().withStyle(s -> s.withColor(rgb))); }
            @Override protected void applyValue() { currentHue = (float) value; }
        };
        hueSlider.forceUpdate(); addRenderableWidget(hueSlider); editWidgets.add(hueSlider);
        y += 25;

        // Uses the same parsing, color and icon rules as the edit form's save, but appends a new
        // visible point to a copy of the dimension's list before storing, saving and rebuilding. A
        // bad coordinate is swallowed and nothing is added.
        Button createActionBtn = Button.builder(Component.translatable("screen.graphcommands.button.create_point_action"), b -> {
            try {
                int nx = Integer.parseInt(xField.getValue()); int ny = Integer.parseInt(yField.getValue()); int nz = Integer.parseInt(zField.getValue());
                float sat = currentHue <= 0.0f ? 0.0f : 1.0f; int color = Color.HSBtoRGB(currentHue, sat, currentBrightness) & 0xFFFFFF;
                String icon = isCustomIconMode ? (customIconField.getValue().isEmpty() ? "default" : customIconField.getValue()) : ClientCommandHandler.ICONS[currentIconIndex];
                String sid = ClientCommandHandler.getServerId(minecraft);
                List<Point> list = new ArrayList<>(ClientCommandHandler.getPointsForDimension(selectedDimension));
                list.add(new Point(nx, ny, nz, color, nameField.getValue(), transparencyValue, sid, true, icon, 0.0f));
                ClientCommandHandler.setPointsForDimension(selectedDimension, list); ClientCommandHandler.savePointsToFile(selectedDimension, sid);
                resetState(); updatePointsList(); init();
            } catch (Exception ignored) {}
        }).bounds(fieldX, y, fieldWidth, 20).build();
        addRenderableWidget(createActionBtn); editWidgets.add(createActionBtn);
    }

    /**
     * Linear search for an exact match in ICONS; -1 means the text is not one of the built-in
     * icons.
     */
    private int getIconIndex(String icon) {
        for (int i = 0; i < ClientCommandHandler.ICONS.length; i++) if (ClientCommandHandler.ICONS[i].equals(icon)) return i;
        return -1;
    }

    /**
     * Does nothing until both widgets exist. Otherwise it shows and enables only one of the icon
     * button and the text field, removing the button's tooltip in custom mode and restoring it
     * otherwise.
     */
    private void updateIconWidgetVisibility() {
        if (iconButton == null || customIconField == null) return;
        iconButton.visible = !isCustomIconMode;
        iconButton.active = !isCustomIconMode;
        customIconField.visible = isCustomIconMode;
        customIconField.active = isCustomIconMode;
        
        if (isCustomIconMode) {
            iconButton.setTooltip(null);
        } else {
            iconButton.setTooltip(Tooltip.create(Component.translatable("screen.graphcommands.tooltip.icon_button")));
        }
    }

    /**
     * Shows the selected ICONS entry, drawing the "default" entry as the same diamond used in the
     * point list.
     */
    private void updateIconButtonText() {
        if (iconButton != null) {
            String newIcon = ClientCommandHandler.ICONS[currentIconIndex];
            iconButton.setMessage(Component.literal(newIcon.equals("default") ? "♦" : newIcon));
        }
    }

    /**
     * Draws text with a one-pixel border: first in the outline color at all eight neighbouring
     * offsets, then once in white on top. A null component draws nothing.
     */
    private void drawTextWithOutline(GuiGraphicsExtractor context, Component text, int x, int y) {
        if (text == null) return;
        int outlineColor = 0xFF001C37;
        context.text(font, text, x - 1, y - 1, outlineColor, false); context.text(font, text, x + 1, y - 1, outlineColor, false);
        context.text(font, text, x - 1, y + 1, outlineColor, false); context.text(font, text, x + 1, y + 1, outlineColor, false);
        context.text(font, text, x - 1, y, outlineColor, false); context.text(font, text, x + 1, y, outlineColor, false);
        context.text(font, text, x, y - 1, outlineColor, false); context.text(font, text, x, y + 1, outlineColor, false);
        context.text(font, text, x, y, 0xFFFFFFFF, false);
    }

    /**
     * Draws one frame. It covers the screen with a translucent fill, resets the share label when
     * due, then draws the side panel's background and scaled title, the labels for the open panel,
     * the outlined screen title and the page counter. The widgets come last via super, so they sit
     * on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(0, 0, this.width, this.height, 0x80000000);

        // Checked every frame, so the label resets on the first frame after 3000 ms. Setting -1
        // stops it from being reset again.
        if (shareButtonResetTime != -1 && System.currentTimeMillis() >= shareButtonResetTime) {
            shareCoordsButton.setMessage(Component.translatable("screen.graphcommands.button.share_coords"));
            shareButtonResetTime = -1;
        }

        if (isSettingsMenu || isCompassSettingsMenu || isOutlineSettingsMenu || isPointSettingsMenu || isCreatingNewPoint || selectedPointIndex >= 0) {
            int backgroundX = width - 310;
            int backgroundY = 80;
            int backgroundWidth = 297;
            // Panel height follows the open panel: 210 for settings, 135 for compass, 110 for
            // outline, 160 for point settings and 230 for the create and edit forms.
            int backgroundHeight = isSettingsMenu ? 210 :
                    (isCompassSettingsMenu ? 135 :
                    (isOutlineSettingsMenu ? 110 :
                    (isPointSettingsMenu ? 160 :
                    (!isCreatingNewPoint && selectedPointIndex < 0 ? 180 : 230))));

            int panelColor = 0x50000000;
            // The fill extends 10 pixels past the panel rectangle on the left and right and 5
            // above and below it.
            context.fill(backgroundX - 10, backgroundY - 5, backgroundX + backgroundWidth + 10, backgroundY + backgroundHeight + 5, panelColor);

            Component categoryTitle = null;
            if (isSettingsMenu) categoryTitle = Component.translatable("screen.graphcommands.category.settings");
            else if (isCompassSettingsMenu) categoryTitle = Component.translatable("screen.graphcommands.category.compass_settings");
            else if (isOutlineSettingsMenu) categoryTitle = Component.translatable("screen.graphcommands.category.outline_settings");
            else if (isPointSettingsMenu) categoryTitle = Component.translatable("screen.graphcommands.category.point_settings");
            else if (isCreatingNewPoint) categoryTitle = Component.translatable("screen.graphcommands.category.create_point");
            else if (selectedPointIndex >= 0) categoryTitle = Component.translatable("screen.graphcommands.category.edit_point");

            if (categoryTitle != null) {
                // The pose is pushed, translated to (backgroundX, 65) and scaled by 1.4, then
                // popped afterwards so later drawing is unscaled. The one-pixel outline offsets
                // are scaled too, giving a border of about 1.4 pixels.
                Matrix3x2fStack matrices = context.pose();
                matrices.pushMatrix();
                matrices.translate(backgroundX, 65.0f);
                matrices.scale(1.4f, 1.4f);
                int outlineColor = 0xFF001C37;
                int textColor = 0xFFFFFFFF;

                context.text(font, categoryTitle, -1, -1, outlineColor, false); context.text(font, categoryTitle, 1, -1, outlineColor, false);
                context.text(font, categoryTitle, -1, 1, outlineColor, false); context.text(font, categoryTitle, 1, 1, outlineColor, false);
                context.text(font, categoryTitle, 0, -1, outlineColor, false); context.text(font, categoryTitle, 0, 1, outlineColor, false);
                context.text(font, categoryTitle, -1, 0, outlineColor, false); context.text(font, categoryTitle, 1, 0, outlineColor, false);
                context.text(font, categoryTitle, 0, 0, textColor, false);

                matrices.popMatrix();
            }
        }

        // Labels start at y 90, 5 pixels below the widgets' first row at 85, and step 25 like the
        // widgets, so each label sits beside its widget.
        int labelX = width - 300;
        int y = 90;

        // The five settings labels match the five toggles; the three sub-panel buttons carry their
        // own text.
        if (isSettingsMenu) {
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.hide_points"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.format"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.short_distance"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.display_precision"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.compass_mode"), labelX, y);
        } else if (isCompassSettingsMenu) {
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.compass_animation_duration"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.compass_bar_transparency"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.compass_points_transparency"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.compass_bar_height"), labelX, y);
        } else if (isOutlineSettingsMenu) {
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.text_outline"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.outline_quality"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.outline_transparency"), labelX, y);
        } else if (isPointSettingsMenu) {
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.compass_points_transparency"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.text_size"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.icon_size"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.far_fade_distance"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.near_fade_distance"), labelX, y);
        } else if (isCreatingNewPoint || selectedPointIndex >= 0) {
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.name"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.xyz"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.x"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.y"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.z"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.point_transparency"), labelX, y); y += 25;
            drawTextWithOutline(context, Component.translatable("screen.graphcommands.label.color_and_icon"), labelX, y);
        }

        int titleWidth = font.width(title);
        Matrix3x2fStack matrices = context.pose();
        matrices.pushMatrix();
        // titleWidth is measured unscaled, and the text is drawn at -titleWidth / 2 after scaling
        // by 1.5, so the scaled title is centred on width / 2.
        matrices.translate(width / 2, 10.0f);
        matrices.scale(1.5f, 1.5f);
        int outlineColor = 0xFF001C37;
        int textColor = 0xFFFFFFFF;

        context.text(font, title, -titleWidth / 2,     1, outlineColor, false); context.text(font, title, -titleWidth / 2,     -1, outlineColor, false);
        context.text(font, title, -titleWidth / 2 + 1, 0, outlineColor, false); context.text(font, title, -titleWidth / 2 - 1, 0, outlineColor, false);
        context.text(font, title, -titleWidth / 2 + 1, 1, outlineColor, false); context.text(font, title, -titleWidth / 2 + 1, -1, outlineColor, false);
        context.text(font, title, -titleWidth / 2 - 1, -1, outlineColor, false); context.text(font, title, -titleWidth / 2 - 1, 1, outlineColor, false);
        context.text(font, title, -titleWidth / 2,     0, textColor, false);

        matrices.popMatrix();

        int totalPages = (int) Math.ceil((double) points.size() / pointsPerPage);
        // Math.max makes an empty list show page 1/1 instead of 1/0.
        String pageText = String.format(" %d/%d", currentPage + 1, Math.max(1, totalPages));
        drawTextWithOutline(context, Component.literal(pageText), 130, height - 25);

        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    /**
     * Left empty because extractRenderState already covers the screen with its own translucent
     * fill.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Slider whose forceUpdate makes the protected updateMessage callable from the screen, so the
     * brightness slider can refresh the hue slider's colored label.
     */
    private abstract class PublicSlider extends AbstractSliderButton {
        public PublicSlider(int x, int y, int width, int height, Component text, double value) {
            super(x, y, width, height, text, value);
        }
        public void forceUpdate() { 
            this.updateMessage(); 
        }
    }
}
