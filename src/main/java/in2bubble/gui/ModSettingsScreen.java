/*
 * Builds a client settings panel for the vein-mining features, laid out in a fixed 440x470 virtual
 * coordinate space that uiScale maps onto the window. Setup asks the server for its config,
 * indexes every registered block into an icon map and a tool map, and creates label-less buttons
 * at the same virtual positions the draw helpers use, converted to screen coordinates. Rendering
 * paints every control itself inside a scaled pose and converts mouse positions back to virtual
 * units. Two views share the panel: main feature toggles, and a custom-block manager with search
 * suggestions and a scrolling card list. Each edit passes beginEditSettings, changes static
 * ModConfig fields, then saves and syncs, while syncButtonStates decides which buttons are live.
 */
package in2bubble.gui;

import in2bubble.VeinMinerClient;
import in2bubble.VeinMinerMod;
import in2bubble.config.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3481;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class ModSettingsScreen extends class_437 {

    /**
     * Panel size in virtual units; every layout helper below is an offset from panelX/panelY
     * inside this box.
     */
    private static final int PANEL_W = 440;
    private static final int PANEL_H = 470;
    /**
     * GUI scale at which one virtual unit equals one scaled unit; at a window scale of 4, uiScale
     * gives 2/4 = 0.5, so the panel keeps the same pixel size it has at scale 2.
     */
    private static final double REFERENCE_GUI_SCALE = 2.0D;
    private static final int PAD = 16;
    /**
     * Width kept free to the right of the card list for its scrollbar: entryListW = 408 - 18 =
     * 390.
     */
    private static final int SCROLLBAR_GUTTER = 18;
    private static final int FEATURE_H = 42;
    private static final int FEATURE_GAP = 8;
    /**
     * The dropdown shows at most 5 rows of 19 units (95 units in all), and exactly this many
     * suggestion buttons are built.
     */
    private static final int MAX_SUGG = 5;
    private static final int SUGG_H = 19;
	/**
	 * Cards repeat every CARD_H + CARD_GAP = 34 units; cardY, visibleCardSlots and the scrollbar
	 * all depend on this pitch.
	 */
	private static final int CARD_H = 31;
	private static final int CARD_GAP = 3;

    /**
     * Colors are packed 0xAARRGGBB ints; a leading byte below FF makes the fill partly
     * see-through.
     */
    private static final int OVERLAY = 0x9906090F;
    private static final int PANEL = 0xF0181B27;
    private static final int PANEL_DARK = 0xFF11141D;

    private static final int HEADER = 0xFF202437;
    private static final int SURFACE = 0xFF1B1F2D;
    private static final int SURFACE_2 = 0xFF222739;
    private static final int SURFACE_HOVER = 0xFF2A3045;
    private static final int BORDER = 0xFF343A52;
    private static final int BORDER_SOFT = 0xFF282E40;
    private static final int ACCENT = 0xFF8B7CF6;
    private static final int ACCENT_HOVER = 0xFFA394FF;
    private static final int ACCENT_DARK = 0xFF3D3866;
    private static final int TEXT = 0xFFE8EBF7;
    private static final int TEXT_MUTED = 0xFF9299AE;
    private static final int TEXT_DIM = 0xFF646C83;
    private static final int DANGER = 0xFFC95F70;

    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;
    /**
     * Block ids that match the current search, supported ones first; only the window starting at
     * suggScroll is shown.
     */
    private final List<String> suggestions = new ArrayList<>();
	/**
	 * Maps every registered block id to its item stack, or to the empty stack when the block has
	 * no item; its keys are also the whole search space.
	 */
	private final Map<String, class_1799> iconCache = new HashMap<>();
	/**
	 * Holds only ids whose default state carries one of three tags; a key's presence here is the
	 * test for "supported" everywhere in this class.
	 */
	private final Map<String, String> toolCache = new HashMap<>();

    private class_342 searchField;
    private boolean customPanelOpen = false;
    /**
     * Index of the first suggestion row; kept between 0 and size - MAX_SUGG by the scroll handler.
     */
    private int suggScroll = 0;
	/**
	 * Index of the custom entry shown in card slot 0; clampCardScroll keeps it between 0 and size
	 * - visibleCardSlots().
	 */
	private int cardScroll = 0;
    /**
     * Starts at -1 so the first refresh always sees a limit change and runs syncButtonStates.
     */
    private int lastCustomBlockLimit = -1;
    private boolean draggingCardScrollbar = false;
    /**
     * Snapshots written by syncButtonStates; render compares them each frame so a permission reply
     * from the server re-enables buttons without any click.
     */
    private boolean lastCanEditSettings = true;
    private boolean lastServerControlled = false;

    private class_4185 treeToggleBtn;
    private class_4185 oreToggleBtn;
    private class_4185 shovelToggleBtn;
    private class_4185 customOpenBtn;
    private class_4185 backBtn;
    private class_4185 doneBtn;
    private class_4185 worldSyncBtn;
    private class_4185 manualDifficultyBtn;
    /**
     * Fixed per-slot buttons: slot i acts on item scroll + i at click time, so scrolling only
     * changes which entry a button targets.
     */
    private class_4185[] suggSlotBtns;
    private class_4185[] cardCountDownBtns;
    private class_4185[] cardCountUpBtns;
    private class_4185[] cardToggleBtns;
    private class_4185[] cardDeleteBtns;

    /**
     * The title text is passed to the superclass; parent is kept for the close handler.
     */
    public ModSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("VeinMiner Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Requests fresh server settings on each setup; the reply can arrive later, which is why
        // render keeps polling permissions.
        VeinMinerClient.requestServerConfig();
        buildCaches();
        // Under a server difficulty lock the world-sync flag is forced on, so custom balancing
        // follows world difficulty; the close handler repeats this before saving.
        if (isServerDifficultyLocked()) ModConfig.allowWorldDifficultySync = true;
        // Runs before any widget exists; syncButtonStates copes because setActive skips null
        // buttons and the loops check for null arrays.
        refreshCustomEntryCounts();
        // Setup can run again on the same instance, and entries may have shrunk in the meantime,
        // so the kept scroll offset is pulled back into range.
        clampCardScroll();
        suggestions.clear();
        suggScroll = 0;

        // Each feature button flips one static flag; without edit rights beginEditSettings only
        // requests the server config and the click changes nothing.
        treeToggleBtn = invisibleButton(contentX(), featureY(0), contentW(), featureH(), () -> {
            if (!beginEditSettings()) return;
            ModConfig.isTreeEnabled = !ModConfig.isTreeEnabled;
            saveAndSyncSettings();
        });
        oreToggleBtn = invisibleButton(contentX(), featureY(1), contentW(), featureH(), () -> {
            if (!beginEditSettings()) return;
            ModConfig.isOreEnabled = !ModConfig.isOreEnabled;
            saveAndSyncSettings();
        });
        shovelToggleBtn = invisibleButton(contentX(), featureY(2), contentW(), featureH(), () -> {
            if (!beginEditSettings()) return;
            ModConfig.isShovelEnabled = !ModConfig.isShovelEnabled;
            saveAndSyncSettings();
        });
        // Opening the manager needs no edit rights; it refetches the config so the list reflects
        // the server, and clears any leftover query.
        customOpenBtn = invisibleButton(contentX(), customOpenY(), contentW(), customOpenH(), () -> {
            VeinMinerClient.requestServerConfig();
            customPanelOpen = true;
            clearSearch();
            syncButtonStates();
        });

        // Rectangle must stay equal to the one drawBackButton paints (PAD, +56, 74x20), since the
        // button carries the click and the drawing only shows it.
        backBtn = invisibleButton(panelX() + PAD, panelY() + 56, 74, 20, () -> {
            customPanelOpen = false;
            clearSearch();
            if (searchField != null) searchField.method_25365(false);
            syncButtonStates();
        });
        // Same spot as the toggle in drawWorldSyncRow: contentX + contentW - 60 = panelX + 16 +
        // 408 - 60 = panelX + 364 = panelX + PANEL_W - PAD - 60.
        worldSyncBtn = invisibleButton(panelX() + PANEL_W - PAD - 60, customWorldY() + 10, 48, 18, () -> {
            if (!beginEditSettings()) return;
            // While locked the toggle stays on, so clicks are dropped even for a client that
            // passed the edit check.
            if (isServerDifficultyLocked()) return;
            ModConfig.allowWorldDifficultySync = !ModConfig.allowWorldDifficultySync;
            // Switching sync changes which difficulty sets the chain limit, so stored counts are
            // clamped to the new limit before saving.
            refreshCustomEntryCounts();
            saveAndSyncSettings();
            syncButtonStates();
        });
        // Covers the difficulty pill drawn at contentX + w - 114 = panelX + 310; it only acts
        // while world sync is off and no lock applies.
        manualDifficultyBtn = invisibleButton(panelX() + PANEL_W - PAD - 114, customDifficultyY() + 9, 102, 18, () -> {
            if (!beginEditSettings()) return;
            if (ModConfig.allowWorldDifficultySync || isServerDifficultyLocked()) return;
            ModConfig.modDifficulty = ModConfig.modDifficulty.next();
            refreshCustomEntryCounts();
            saveAndSyncSettings();
            syncButtonStates();
        });

		createSuggestionButtons();
		createCardButtons();

		// Widget bounds use screen coordinates because the superclass hit-tests with raw mouse
		// positions; the visible box, text and caret are painted by drawSearchBox in virtual
		// space.
		searchField = new class_342(
            field_22793,
                toScreenX(searchX()),
                toScreenY(searchY()),
                toScreenSize(searchW()),
                toScreenSize(18),
                class_2561.method_43473()
        );
        // Query length is capped at 64 characters.
        searchField.method_1880(64);
        searchField.method_1868(TEXT);
        searchField.method_1860(TEXT_MUTED);
        // Every text change rebuilds the suggestion list through updateSuggestions.
        searchField.method_1863(this::updateSuggestions);
        method_25429(searchField);

        // Done runs the close handler, so Done and closing the screen go through the same save
        // path.
        doneBtn = invisibleButton(doneX(), doneY(), 116, 22, this::method_25419);
        // Final pass now that every widget exists, setting which buttons are live for the current
        // view.
        syncButtonStates();
    }

    /**
     * Builds one button per dropdown row; the target index is read when clicked, and unsupported
     * or missing rows are ignored.
     */
    private void createSuggestionButtons() {
        suggSlotBtns = new class_4185[MAX_SUGG];
        for (int i = 0; i < MAX_SUGG; i++) {
            final int slot = i;
            suggSlotBtns[i] = invisibleButton(searchX(), suggestionY() + i * SUGG_H, searchW(), SUGG_H, () -> {
                if (!beginEditSettings()) return;
                int idx = suggScroll + slot;
                if (idx >= suggestions.size()) return;
                String id = suggestions.get(idx);
                if (toolCache.containsKey(id)) addEntry(id);
            });
        }
    }

    /**
     * The slot count comes from the layout at setup time; each card gets four buttons placed from
     * countDownX, e.g. with w = 390 at x + 228, + 268, + 308 and x + w - 30 = x + 360.
     */
    private void createCardButtons() {
        int visibleSlots = visibleCardSlots();
        cardCountDownBtns = new class_4185[visibleSlots];
        cardCountUpBtns = new class_4185[visibleSlots];
        cardToggleBtns = new class_4185[visibleSlots];
        cardDeleteBtns = new class_4185[visibleSlots];

        for (int i = 0; i < visibleSlots; i++) {
            final int slot = i;
            int y = cardY(slot);
            // Offset 8 matches the y + 8 used by drawMiniButton and drawPill on each card.
            int btnY = y + 8;
            final int x = entryListX();
            final int w = entryListW();
            cardCountDownBtns[i] = invisibleButton(countDownX(x, w), btnY, 16, 16, () -> {
                if (!beginEditSettings()) return;
                // Re-checked at click time because the list can shrink between the last sync and
                // the click.
                int idx = cardScroll + slot;
                if (idx >= ModConfig.customEntries.size()) return;
                var entry = ModConfig.customEntries.get(idx);
                // A count never drops below 2; at 2 the minus button leaves it at 2.
                entry.count = Math.max(2, entry.count - 1);
                saveAndSyncSettings();
                syncButtonStates();
            });
            cardCountUpBtns[i] = invisibleButton(countUpX(x, w), btnY, 16, 16, () -> {
                if (!beginEditSettings()) return;
                int idx = cardScroll + slot;
                if (idx >= ModConfig.customEntries.size()) return;
                var entry = ModConfig.customEntries.get(idx);
                // Capped at the current difficulty limit; if the limit is 5, a count of 5 stays 5.
                entry.count = Math.min(currentCustomBlockLimit(), entry.count + 1);
                saveAndSyncSettings();
                syncButtonStates();
            });
            cardToggleBtns[i] = invisibleButton(toggleX(x, w), btnY, 44, 16, () -> {
                if (!beginEditSettings()) return;
                int idx = cardScroll + slot;
                if (idx >= ModConfig.customEntries.size()) return;
                var entry = ModConfig.customEntries.get(idx);
                entry.enabled = !entry.enabled;
                saveAndSyncSettings();
                syncButtonStates();
            });
            cardDeleteBtns[i] = invisibleButton(deleteX(x, w), btnY, 28, 16, () -> {
                if (!beginEditSettings()) return;
                int idx = cardScroll + slot;
                if (idx >= ModConfig.customEntries.size()) return;
                // Clamping after removal avoids blank slots: with 10 entries and 4 slots at scroll
                // 6, removing one leaves 9 entries, max scroll 5, so the offset becomes 5.
                ModConfig.customEntries.remove(idx);
                clampCardScroll();
                saveAndSyncSettings();
                syncButtonStates();
            });
        }
    }

    /**
     * Converts the virtual rectangle to screen units once, at creation, with a size of at least 1;
     * the rectangle only tracks a new scale after setup runs again.
     */
    private class_4185 invisibleButton(int x, int y, int w, int h, Runnable action) {
        class_4185 button = class_4185.method_46430(class_2561.method_43473(), b -> action.run())
                .method_46434(toScreenX(x), toScreenY(y), toScreenSize(w), toScreenSize(h)).method_46431();
        button.method_25350(0F);
        method_37063(button);
        return button;
    }

    private void buildCaches() {
        iconCache.clear();
        toolCache.clear();
        // Walks every id in the block registry; an id whose lookup yields nothing is skipped.
        for (class_2960 rl : class_7923.field_41175.method_10235()) {
            String id = rl.toString();
            class_2248 block = class_7923.field_41175.method_17966(rl).orElse(null);
            if (block == null) continue;

            class_2680 state = block.method_9564();
            class_1792 item = block.method_8389();
            // Blocks without an item (compared against field_8162) get the empty stack, which the
            // draw code skips through its method_7960 check.
            iconCache.put(id, item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item));

            // Checks run in order and the first match wins, so a block in several tags is PICKAXE
            // before SHOVEL before AXE.
            if (state.method_26164(class_3481.field_33715)) {
                toolCache.put(id, "PICKAXE");
            } else if (state.method_26164(class_3481.field_33716)) {
                toolCache.put(id, "SHOVEL");
            } else if (state.method_26164(class_3481.field_33713)) {
                toolCache.put(id, "AXE");
            }
        }
    }

    /**
     * Matches by the part after the namespace: a prefix match always counts, a substring match
     * only for queries of two or more characters, so "o" finds "oak_log" but not "stone", while
     * "on" finds both.
     */
    private void updateSuggestions(String raw) {
        suggestions.clear();
        suggScroll = 0;
        // Null becomes an empty query, which leaves the list empty; the custom view then shows the
        // saved cards again.
        String q = raw == null ? "" : raw.trim().toLowerCase();
        if (!q.isEmpty()) {
            List<String> supported = new ArrayList<>();
            List<String> unsupported = new ArrayList<>();
            for (String id : iconCache.keySet()) {
                String path = shortBlockName(id).toLowerCase();
                if (path.startsWith(q) || (q.length() >= 2 && path.contains(q))) {
                    if (toolCache.containsKey(id)) supported.add(id);
                    else unsupported.add(id);
                }
            }
            // Supported ids are ordered prefix matches first, then alphabetically; unsupported ids
            // are only alphabetical and always follow the supported group.
            supported.sort((a, b) -> compareSuggestionNames(a, b, q));
            unsupported.sort((a, b) -> shortBlockName(a).compareTo(shortBlockName(b)));
            suggestions.addAll(supported);
            suggestions.addAll(unsupported);
        }
        // Resync so row buttons match the new list and card buttons hide while the dropdown is
        // open.
        syncButtonStates();
    }

    /**
     * Puts prefix matches before substring matches, then compares names: for q = "st", "stone"
     * precedes "cobblestone" even though "c" sorts before "s".
     */
    private int compareSuggestionNames(String a, String b, String q) {
        String ap = shortBlockName(a).toLowerCase();
        String bp = shortBlockName(b).toLowerCase();
        if (ap.startsWith(q) && !bp.startsWith(q)) return -1;
        if (!ap.startsWith(q) && bp.startsWith(q)) return 1;
        return ap.compareTo(bp);
    }

    /**
     * Adds a supported block once; a duplicate id only clears the search, and a new entry starts
     * at min(5, limit) with its tool type and enabled.
     */
    private void addEntry(String id) {
        if (!beginEditSettings()) return;
        if (!toolCache.containsKey(id)) return;
        for (var entry : ModConfig.customEntries) {
            if (entry.blockId.equals(id)) {
                clearSearch();
                return;
            }
        }
        ModConfig.customEntries.add(new ModConfig.CustomEntry(id, Math.min(5, currentCustomBlockLimit()), toolCache.get(id), true));
        saveAndSyncSettings();
        // Scrolls to the end so the new card is visible: with 7 entries and 4 slots the offset
        // becomes 3; this runs before clearSearch so its resync sees the new offset.
        cardScroll = Math.max(0, ModConfig.customEntries.size() - visibleCardSlots());
        clearSearch();
    }

    /**
     * Empties the dropdown and the field text, then resyncs buttons; the null check covers calls
     * made before the field exists.
     */
    private void clearSearch() {
        suggestions.clear();
        suggScroll = 0;
        if (searchField != null) searchField.method_1852("");
        syncButtonStates();
    }

	/**
	 * Decides which buttons are live for the current view, list contents and permissions; it must
	 * run after any change to these.
	 */
	private void syncButtonStates() {
		boolean custom = customPanelOpen;
		boolean dropOpen = custom && !suggestions.isEmpty();
		boolean canEdit = canEditSettings();
        boolean canProbeServer = isServerControlled();
        // Non-editors on a server-controlled game keep live buttons, so their clicks reach
        // beginEditSettings and trigger a config request.
        boolean canInteract = canEdit || canProbeServer;
		setActive(treeToggleBtn, !custom && canInteract);
		setActive(oreToggleBtn, !custom && canInteract);
		setActive(shovelToggleBtn, !custom && canInteract);
		setActive(customOpenBtn, !custom);
		setActive(backBtn, custom);
		setActive(doneBtn, true);
		// Both difficulty buttons go dead while the dropdown shows, and the manual one also while
		// world sync is on.
		setActive(worldSyncBtn, custom && canInteract && !dropOpen && !isServerDifficultyLocked());
		setActive(manualDifficultyBtn, custom && canInteract && !dropOpen && !ModConfig.allowWorldDifficultySync && !isServerDifficultyLocked());

		if (searchField != null) {
			// The field shows only in the custom view, accepts input only when interaction is
			// allowed, and loses focus on leaving so keys don't reach a hidden field.
			searchField.field_22764 = custom;
			searchField.field_22763 = custom && canInteract;
			if (!custom) searchField.method_25365(false);
		}

		if (suggSlotBtns != null) {
			for (int i = 0; i < suggSlotBtns.length; i++) {
				int idx = suggScroll + i;
				// A row button is live only when a row exists at that offset and its block is
				// supported.
				boolean active = custom && canInteract && idx < suggestions.size() && toolCache.containsKey(suggestions.get(idx));
				setActive(suggSlotBtns[i], active);
			}
		}

		int count = ModConfig.customEntries.size();
		if (cardCountDownBtns != null) {
			for (int i = 0; i < cardCountDownBtns.length; i++) {
				int idx = cardScroll + i;
				boolean visible = custom && !dropOpen && idx < count;
				setActive(cardCountDownBtns[i], visible && canInteract);
				// Short-circuiting keeps get(idx) from running when idx is past the end; plus goes
				// dead once the count reaches the limit.
				setActive(cardCountUpBtns[i], visible && canInteract && ModConfig.customEntries.get(idx).count < currentCustomBlockLimit());
				setActive(cardToggleBtns[i], visible && canInteract);
				setActive(cardDeleteBtns[i], visible && canInteract);
			}
		}

		lastCanEditSettings = canEdit;
        lastServerControlled = canProbeServer;
	}

	/**
	 * Sets both widget flags together, so a dead slot button is also not shown; only the search
	 * field sets them apart.
	 */
	private void setActive(class_4185 button, boolean active) {
		if (button != null) {
			button.field_22763 = active;
			button.field_22764 = active;
		}
	}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
		// Permissions can change when a server reply arrives, so the snapshot is compared each
		// frame and buttons resync on any difference.
		if (canEditSettings() != lastCanEditSettings || isServerControlled() != lastServerControlled) {
			syncButtonStates();
		}
        // The chain limit depends on world difficulty, which can change while the screen is open,
        // so counts are clamped every frame.
        refreshCustomEntryCounts();
        // The superclass draws first; all custom painting follows inside a pushed, scaled pose so
        // it sits on top.
        super.method_25394(ctx, mx, my, delta);
        // Mouse positions are turned into virtual units so hover tests share coordinates with the
        // drawing.
        int vmx = toVirtualX(mx);
        int vmy = toVirtualY(my);
        pushGuiPose(ctx);
        float scale = uiScale();
        scaleGuiPose(ctx, scale);

        drawShell(ctx);
        if (customPanelOpen) {
            drawCustomView(ctx, vmx, vmy);
        } else {
            drawMainView(ctx, vmx, vmy);
        }
        // Tooltip and Done button are drawn after the views so nothing covers them; the pop below
        // balances the push.
        drawServerDifficultyTooltip(ctx, vmx, vmy);
        drawDoneButton(ctx, vmx, vmy);
        popGuiPose(ctx);
    }

    // The pose object is driven by reflection so either the matrix-stack or the 2D matrix API works.
    private void pushGuiPose(class_332 ctx) {
        // Tries the first method name and falls back to the second; if both are missing nothing is
        // pushed and drawing continues.
        Object pose = ctx.method_51448();
        if (!invokeNoArg(pose, "pushPose")) invokeNoArg(pose, "pushMatrix");
    }

    private void popGuiPose(class_332 ctx) {
        Object pose = ctx.method_51448();
        if (!invokeNoArg(pose, "popPose")) invokeNoArg(pose, "popMatrix");
    }

    /**
     * Tries the three-float scale with z = 1 first, then the two-float form.
     */
    private void scaleGuiPose(class_332 ctx, float scale) {
        Object pose = ctx.method_51448();
        if (!invokeScale(pose, scale, true)) invokeScale(pose, scale, false);
    }

    /**
     * Looks up public methods only; missing methods and exceptions thrown by the call (wrapped as
     * reflective exceptions) both come back as false.
     */
    private boolean invokeNoArg(Object target, String methodName) {
        try {
            target.getClass().getMethod(methodName).invoke(target);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * The float arguments are boxed into the varargs call and matched against the float.class
     * parameter types.
     */
    private boolean invokeScale(Object target, float scale, boolean threeDimensional) {
        try {
            if (threeDimensional) target.getClass().getMethod("scale", float.class, float.class, float.class).invoke(target, scale, scale, 1.0F);
            else target.getClass().getMethod("scale", float.class, float.class).invoke(target, scale, scale);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private void drawShell(class_332 ctx) {
        int px = panelX();
        int py = panelY();
        int pw = panelW();
        int ph = panelH();

        // The overlay covers the whole virtual layout, which is at least the window size divided
        // by uiScale, so the entire window is dimmed.
        ctx.method_25294(0, 0, layoutW(), layoutH(), OVERLAY);
        // A dark copy shifted 5 right and 6 down gives the panel a drop shadow.
        ctx.method_25294(px + 5, py + 6, px + pw + 5, py + ph + 6, 0x66000000);
        ctx.method_25294(px, py, px + pw, py + ph, BORDER);
        ctx.method_25294(px + 1, py + 1, px + pw - 1, py + ph - 1, PANEL);
        ctx.method_25294(px + 1, py + 1, px + pw - 1, py + 48, HEADER);
        ctx.method_25294(px + 1, py + 48, px + pw - 1, py + 49, BORDER_SOFT);

        String title = "VeinMiner Settings";
        // The admin suffix appears only when the server controls settings and this client is an
        // operator.
        if (VeinMinerClient.serverControlled && VeinMinerClient.clientIsServerOperator) title += " - Admin Mode";
        ctx.method_27535(field_22793, class_2561.method_43470(title), px + PAD, py + 13, TEXT);
        ctx.method_27535(field_22793, class_2561.method_43470("Modern harvesting controls"), px + PAD, py + 27, TEXT_MUTED);

        String version = "v" + VeinMinerMod.MOD_VERSION;
        // Right-aligned: x = panel right edge - PAD - text width.
        ctx.method_27535(field_22793, class_2561.method_43470(version), px + pw - PAD - field_22793.method_1727(version), py + 18, TEXT_DIM);

        if (VeinMinerClient.serverControlled) {
            String mode = VeinMinerClient.clientIsServerOperator ? "OP" : "SERVER";
            // The mode pill sits 50 units left of the version text; OP and SERVER get different
            // backgrounds.
            drawPill(ctx, px + pw - PAD - field_22793.method_1727(version) - 50, py + 15, 42, 16, mode, VeinMinerClient.clientIsServerOperator ? ACCENT_DARK : PANEL_DARK, TEXT_MUTED);
        }
    }

    /**
     * Rows use featureY(i), the same positions as the three toggle buttons, and fade their text
     * when editing is not allowed.
     */
    private void drawMainView(class_332 ctx, int mx, int my) {
        drawSectionLabel(ctx, "Core Features", contentX(), panelY() + 60);
		drawFeatureRow(ctx, new class_1799(class_1802.field_8475), "Tree Feller", "Break an entire tree while crouching.", featureY(0), ModConfig.isTreeEnabled, canEditSettings(), mx, my);
		drawFeatureRow(ctx, new class_1799(class_1802.field_8403), "Vein Miner", "Mine a connected ore vein in one action.", featureY(1), ModConfig.isOreEnabled, canEditSettings(), mx, my);
		drawFeatureRow(ctx, new class_1799(class_1802.field_8699), "Shovel 1x3", "Dig three blocks forward with a shovel.", featureY(2), ModConfig.isShovelEnabled, canEditSettings(), mx, my);

        drawSectionLabel(ctx, "Advanced", contentX(), customOpenY() - 16);
        drawCustomLauncher(ctx, mx, my);
    }

    /**
     * While suggestions exist the dropdown replaces the card list, matching the card buttons being
     * dead while it is open.
     */
    private void drawCustomView(class_332 ctx, int mx, int my) {
        int x = contentX();
        int w = contentW();

        drawBackButton(ctx, mx, my);
        ctx.method_27534(field_22793, class_2561.method_43470("Custom Chain Breaker"), panelX() + PANEL_W / 2, panelY() + 62, TEXT);

        drawWorldSyncRow(ctx, x, customWorldY(), w, mx, my);
        drawManualDifficultyRow(ctx, x, customDifficultyY(), w, mx, my);
        drawBalanceStats(ctx, x, customStatsY(), w);
        drawSearchBox(ctx, x, customSearchLabelY(), mx, my);

        if (!suggestions.isEmpty()) drawSuggestions(ctx, mx, my);
        else drawEntryList(ctx, mx, my);
    }

    private void drawSectionLabel(class_332 ctx, String label, int x, int y) {
        ctx.method_27535(field_22793, class_2561.method_43470(label.toUpperCase()), x, y, TEXT_DIM);
    }

    /**
     * Compact layout (under 42 units tall) drops the description; hover only highlights editable
     * rows, and the toggle is centered, (42 - 18) / 2 = 12.
     */
    private void drawFeatureRow(class_332 ctx, class_1799 icon, String title, String desc, int y, boolean enabled, boolean editable, int mx, int my) {
        int x = contentX();
        int w = contentW();
        int h = featureH();
        boolean compact = h < FEATURE_H;
        boolean hover = editable && contains(mx, my, x, y, w, h);
        drawBox(ctx, x, y, w, h, hover ? SURFACE_HOVER : SURFACE, BORDER_SOFT);
        ctx.method_51445(icon, x + 12, y + (compact ? 8 : 13));
        ctx.method_27535(field_22793, class_2561.method_43470(title), x + 36, y + (compact ? 6 : 8), editable ? TEXT : TEXT_MUTED);
        if (!compact) ctx.method_27535(field_22793, class_2561.method_43470(desc), x + 36, y + 22, editable ? TEXT_MUTED : TEXT_DIM);
        drawToggle(ctx, x + w - 58, y + (h - 18) / 2, 46, 18, enabled, hover, editable);
    }

    private void drawCustomLauncher(class_332 ctx, int mx, int my) {
        int x = contentX();
        int y = customOpenY();
        int w = contentW();
        int h = customOpenH();
        boolean compact = h < 54;
        // Hover is not gated by edit rights, matching customOpenBtn, which stays live for everyone
        // in the main view.
        boolean hover = contains(mx, my, x, y, w, h);
        drawBox(ctx, x, y, w, h, hover ? SURFACE_HOVER : SURFACE, hover ? ACCENT_DARK : BORDER_SOFT);
        drawSettingsGlyph(ctx, x + 10, y + (compact ? 13 : 17), hover);
        ctx.method_27535(field_22793, class_2561.method_43470("Custom Block Manager"), x + 36, y + (compact ? 8 : 10), TEXT);
        if (!compact) ctx.method_27535(field_22793, class_2561.method_43470("Focused rules that override built-in modes."), x + 36, y + 25, TEXT_MUTED);

        String count = ModConfig.customEntries.size() + " rules";
        drawPill(ctx, x + w - 116, y + (h - 18) / 2, 54, 18, count, SURFACE_2, TEXT_MUTED);
        drawPill(ctx, x + w - 56, y + (h - 18) / 2, 44, 18, "Open", hover ? ACCENT_HOVER : ACCENT, 0xFFFFFFFF);
    }

    private void drawBackButton(class_332 ctx, int mx, int my) {
        int x = panelX() + PAD;
        int y = panelY() + 56;
        boolean hover = contains(mx, my, x, y, 74, 20);
        drawBox(ctx, x, y, 74, 20, hover ? SURFACE_HOVER : SURFACE, BORDER_SOFT);
        ctx.method_27534(field_22793, class_2561.method_43470("Back"), x + 37, y + 6, hover ? TEXT : TEXT_MUTED);
    }

    private void drawWorldSyncRow(class_332 ctx, int x, int y, int w, int mx, int my) {
        // The toggle shows ON whenever the lock applies, whatever the stored flag holds; text
        // turns muted when the row cannot be edited.
        boolean locked = isServerDifficultyLocked();
        boolean editable = canEditSettings() && !locked;
        boolean hover = editable && contains(mx, my, x, y, w, 38);
        drawBox(ctx, x, y, w, 38, hover ? SURFACE_HOVER : SURFACE, BORDER_SOFT);
        ctx.method_27535(field_22793, class_2561.method_43471("gui.veinminer.settings.world_sync"), x + 12, y + 7, editable ? TEXT : TEXT_MUTED);
        ctx.method_27535(field_22793, !canEditSettings() ? class_2561.method_43470("Server controlled; only OP can change this.") : (locked ? class_2561.method_43471("gui.veinminer.settings.world_sync.server_locked") : class_2561.method_43471("gui.veinminer.settings.world_sync.desc")), x + 12, y + 21, TEXT_MUTED);
        drawToggle(ctx, x + w - 60, y + 10, 48, 18, locked || ModConfig.allowWorldDifficultySync, hover, editable);
    }

    private void drawManualDifficultyRow(class_332 ctx, int x, int y, int w, int mx, int my) {
        boolean locked = isServerDifficultyLocked();
        // The manual row is editable only when world sync is off, no lock applies, and the client
        // may edit.
        boolean syncOn = locked || ModConfig.allowWorldDifficultySync;
        boolean editable = canEditSettings() && !locked && !syncOn;
        boolean hover = editable && contains(mx, my, x, y, w, 34);
        drawBox(ctx, x, y, w, 34, hover ? SURFACE_HOVER : SURFACE, BORDER_SOFT);
        ctx.method_27535(field_22793, class_2561.method_43470("Manual Difficulty"), x + 12, y + 6, editable ? TEXT : TEXT_MUTED);
        ctx.method_27535(field_22793, !canEditSettings() ? class_2561.method_43470("Server controlled; only OP can change this.") : (locked ? class_2561.method_43471("gui.veinminer.settings.difficulty.server_locked") : class_2561.method_43470(syncOn ? "Disabled while world sync is ON." : "Click the value to cycle balance.")), x + 12, y + 19, TEXT_DIM);

        // Under a lock with a loaded world the label shows the difficulty resolved from that
        // world; otherwise it shows the stored manual value.
        String label = locked && field_22787 != null && field_22787.field_1687 != null ? ModConfig.resolveDifficulty(field_22787.field_1687).name() : ModConfig.modDifficulty.name();
        int bg = editable ? (hover ? ACCENT_HOVER : ACCENT) : PANEL_DARK;
        int fg = editable ? 0xFFFFFFFF : TEXT_DIM;
        drawPill(ctx, x + w - 114, y + 8, 102, 18, label, bg, fg);
    }

    private void drawBalanceStats(class_332 ctx, int x, int y, int w) {
        // Both figures come from ModConfig for the current world, or for null when no world is
        // loaded.
        int drain = ModConfig.getCustomBlockDurabilityMultiplier(field_22787 != null ? field_22787.field_1687 : null);
        int limit = ModConfig.getCustomBlockMaxChainBreakLimit(field_22787 != null ? field_22787.field_1687 : null);
        // The source label reads world difficulty whenever world sync is on or the lock applies.
        String source = isServerDifficultyLocked() || ModConfig.allowWorldDifficultySync ? "World difficulty" : "Manual difficulty";
        drawBox(ctx, x, y, w, 46, PANEL_DARK, BORDER_SOFT);
        drawStatBlock(ctx, x + 12, y + 7, "Durability", drain + "x", "Tool wear per custom block.");
        drawStatBlock(ctx, x + 184, y + 7, "Max Blocks", String.valueOf(limit), "Chain cap for one action.");
        ctx.method_27535(field_22793, class_2561.method_43470(source), x + w - field_22793.method_1727(source) - 12, y + 32, TEXT_DIM);
    }

    private void drawStatBlock(class_332 ctx, int x, int y, String label, String value, String desc) {
        ctx.method_27535(field_22793, class_2561.method_43470(label), x, y, TEXT_DIM);
        // The value starts 8 units after the label's measured width, so long labels push it right.
        ctx.method_27535(field_22793, class_2561.method_43470(value), x + field_22793.method_1727(label) + 8, y, TEXT);
        ctx.method_27535(field_22793, class_2561.method_43470(desc), x, y + 14, TEXT_MUTED);
    }

    private void drawSearchBox(class_332 ctx, int x, int labelY, int mx, int my) {
        ctx.method_27535(field_22793, class_2561.method_43470("Add Block"), x, labelY, TEXT_DIM);
        int sx = searchX();
        int sy = searchY();
        boolean focused = searchField != null && searchField.method_25370();
        boolean editable = canEditSettings();
        boolean hover = editable && contains(mx, my, sx, sy, searchW(), 18);
        drawBox(ctx, sx, sy, searchW(), 18, PANEL_DARK, focused ? ACCENT : (hover ? BORDER : BORDER_SOFT));
        String value = searchField != null ? searchField.method_1882() : "";
        if (value.isEmpty()) ctx.method_27535(field_22793, class_2561.method_43470(editable ? "Type a block name..." : "Server controlled"), sx + 6, sy + 5, TEXT_DIM);
        else ctx.method_27535(field_22793, class_2561.method_43470(value), sx + 6, sy + 5, editable ? TEXT : TEXT_DIM);
        // The caret blinks by time: millis / 500 alternates even and odd every half second, and it
        // is always placed at the end of the text.
        if (editable && focused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cursorX = sx + 6 + field_22793.method_1727(value);
            ctx.method_25294(cursorX, sy + 4, cursorX + 1, sy + 14, TEXT);
        }
    }

    private void drawSuggestions(class_332 ctx, int mx, int my) {
        int x = searchX();
        int y = suggestionY();
        int w = searchW();
        // Row count is min(5, size - scroll); with 8 suggestions at the largest offset 3 that is 5
        // rows.
        int visible = Math.min(MAX_SUGG, suggestions.size() - suggScroll);
        int h = visible * SUGG_H;
        drawBox(ctx, x, y, w, h, PANEL_DARK, ACCENT_DARK);

        for (int i = 0; i < visible; i++) {
            String id = suggestions.get(suggScroll + i);
            boolean supported = toolCache.containsKey(id);
            int rowY = y + i * SUGG_H;
            boolean hover = canEditSettings() && supported && contains(mx, my, x, rowY, w, SUGG_H);
            if (hover) ctx.method_25294(x + 1, rowY + 1, x + w - 1, rowY + SUGG_H - 1, SURFACE_HOVER);

            class_1799 blockIcon = iconCache.getOrDefault(id, class_1799.field_8037);
            if (!blockIcon.method_7960()) ctx.method_51445(blockIcon, x + 4, rowY + 2);

            // Names are cut to 30 characters; unsupported rows are drawn in the danger color with
            // an "Unsupported" tag in place of a tool icon.
            String name = trim(shortBlockName(id), 30);
            ctx.method_27535(field_22793, class_2561.method_43470(name), x + 25, rowY + 6, supported ? TEXT : DANGER);
            if (supported) {
                class_1799 toolIcon = toolIconFor(toolCache.get(id));
                if (!toolIcon.method_7960()) ctx.method_51445(toolIcon, x + w - 24, rowY + 2);
            } else {
                ctx.method_27535(field_22793, class_2561.method_43470("Unsupported"), x + w - 78, rowY + 6, DANGER);
            }
        }
        if (suggestions.size() > MAX_SUGG) {
            // Counts everything beyond the first five rows, whatever the current offset.
            String more = "+" + (suggestions.size() - MAX_SUGG) + " more";
            ctx.method_27534(field_22793, class_2561.method_43470(more), x + w / 2, y + h + 4, TEXT_DIM);
        }
    }

    private void drawEntryList(class_332 ctx, int mx, int my) {
        int x = entryListX();
        int w = entryListW();
        int titleY = listTitleY();
        int count = ModConfig.customEntries.size();

        ctx.method_27535(field_22793, class_2561.method_43470("Saved Blocks"), x, titleY, TEXT_DIM);
        // The hint appears only when entries overflow the visible slots, the same condition that
        // draws the scrollbar.
        if (count > visibleCardSlots()) {
            String hint = "Scroll";
            ctx.method_27535(field_22793, class_2561.method_43470(hint), x + w - field_22793.method_1727(hint) - PAD, titleY, TEXT_DIM);
        }

        if (count == 0) {
            drawBox(ctx, x, entryListY(), w, emptyListH(), PANEL_DARK, BORDER_SOFT);
            // The Math.max floors keep both lines a fixed distance below the box top; with
            // emptyListH() = 142 they sit at +63 and +79.
            ctx.method_27534(field_22793, class_2561.method_43470("No custom blocks added yet"), x + w / 2, entryListY() + Math.max(18, emptyListH() / 2 - 8), TEXT_MUTED);
            ctx.method_27534(field_22793, class_2561.method_43470("Search above and pick a supported block."), x + w / 2, entryListY() + Math.max(34, emptyListH() / 2 + 8), TEXT_DIM);
            return;
        }

        // Draws at most the slots that remain from the offset; e.g. 10 entries at offset 6 fill
        // all 4 slots.
        int visible = Math.min(visibleCardSlots(), count - cardScroll);
        for (int i = 0; i < visible; i++) {
            drawEntryCard(ctx, ModConfig.customEntries.get(cardScroll + i), i, mx, my);
        }
        drawCardScrollbar(ctx, mx, my);
    }

    private void drawEntryCard(class_332 ctx, ModConfig.CustomEntry entry, int slot, int mx, int my) {
        int x = entryListX();
        int y = cardY(slot);
        int w = entryListW();
        boolean editable = canEditSettings();
        boolean hover = editable && contains(mx, my, x, y, w, CARD_H);
        drawBox(ctx, x, y, w, CARD_H, hover ? SURFACE_HOVER : SURFACE, BORDER_SOFT);

        class_1799 icon = iconCache.getOrDefault(entry.blockId, class_1799.field_8037);
        if (!icon.method_7960()) ctx.method_51445(icon, x + 9, y + 8);

        // Fits the name into the space before the minus button at about 6 units per character:
        // (228 - 38) / 6 = 31 characters, never fewer than 8.
        int maxNameChars = Math.max(8, (countDownX(x, w) - (x + 38)) / 6);
        ctx.method_27535(field_22793, class_2561.method_43470(trim(shortBlockName(entry.blockId), maxNameChars)), x + 32, y + 7, editable ? TEXT : TEXT_MUTED);
        ctx.method_27535(field_22793, class_2561.method_43470(toolLabel(entry.toolType)), x + 32, y + 19, TEXT_DIM);

        drawMiniButton(ctx, countDownX(x, w), y + 8, 16, 16, "-", editable, mx, my);
        ctx.method_27534(field_22793, class_2561.method_43470(String.valueOf(entry.count)), countValueX(x, w), y + 12, TEXT);
		// Plus is drawn disabled at the limit, the same rule syncButtonStates applies to the up
		// button.
		drawMiniButton(ctx, countUpX(x, w), y + 8, 16, 16, "+", editable && entry.count < currentCustomBlockLimit(), mx, my);

        class_1799 toolIcon = toolIconFor(entry.toolType);
        if (!toolIcon.method_7960()) ctx.method_51445(toolIcon, toolIconX(x, w), y + 8);

		drawPill(ctx, toggleX(x, w), y + 8, 44, 16, entry.enabled ? "ON" : "OFF", entry.enabled ? (editable ? ACCENT : ACCENT_DARK) : PANEL_DARK, entry.enabled && editable ? 0xFFFFFFFF : TEXT_DIM);
        drawPill(ctx, deleteX(x, w), y + 8, 28, 16, "Del", PANEL_DARK, editable ? DANGER : TEXT_DIM);
    }

    /**
     * Draws nothing when all entries fit; e.g. track 142, 10 entries, 4 visible gives thumb
     * max(24, 142*4/10) = 56 and, at offset 3 of 6, thumbY = trackY + 86*3/6 = trackY + 43.
     */
    private void drawCardScrollbar(class_332 ctx, int mx, int my) {
        int count = ModConfig.customEntries.size();
        int visible = visibleCardSlots();
        if (count <= visible) return;

        int trackX = scrollbarX();
        int trackY = entryListY();
        int trackH = Math.max(24, listBottomY() - entryListY());
        int thumbH = scrollbarThumbH(trackH, count, visible);
        int thumbY = scrollbarThumbY(trackY, trackH, thumbH, count, visible);
        // Hover areas start 3 units left of the 4-unit track and are 10 units wide, wider than the
        // bar itself.
        boolean hover = contains(mx, my, trackX - 3, trackY, SCROLLBAR_GUTTER - 8, trackH);
        boolean thumbHover = contains(mx, my, trackX - 3, thumbY, SCROLLBAR_GUTTER - 8, thumbH);

        ctx.method_25294(trackX, trackY, trackX + 4, trackY + trackH, PANEL_DARK);
        ctx.method_25294(trackX + 1, trackY + 1, trackX + 3, trackY + trackH - 1, BORDER_SOFT);
        ctx.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbH, draggingCardScrollbar || thumbHover ? ACCENT_HOVER : (hover ? ACCENT : ACCENT_DARK));
        ctx.method_25294(trackX, thumbY + 1, trackX + 4, thumbY + thumbH - 1, draggingCardScrollbar || thumbHover ? ACCENT_HOVER : ACCENT);
    }

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		double virtualMouseX = toVirtualX(mouseX);
		double virtualMouseY = toVirtualY(mouseY);
		// Cards scroll one entry per event, whatever the amount; a positive value moves toward the
		// top.
		if (customPanelOpen && suggestions.isEmpty() && isInEntryList(virtualMouseX, virtualMouseY)) {
			scrollCards(verticalAmount > 0 ? -1 : 1);
			return true;
		}
		// The dropdown scrolls only while the pointer is over its visible rows, clamped between 0
		// and size - 5.
		if (customPanelOpen && !suggestions.isEmpty() && contains((int) virtualMouseX, (int) virtualMouseY, searchX(), suggestionY(), searchW(), Math.min(MAX_SUGG, suggestions.size()) * SUGG_H)) {
			int max = Math.max(0, suggestions.size() - MAX_SUGG);
			suggScroll = Math.max(0, Math.min(suggScroll + (verticalAmount > 0 ? -1 : 1), max));
			syncButtonStates();
			return true;
		}
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		double virtualMouseX = toVirtualX(mouseX);
		double virtualMouseY = toVirtualY(mouseY);
		// The bar takes a press only while the cards are shown. The list jumps to the press point
		// at once, so a press on the lower end of the track shows the last cards.
		if (customPanelOpen && suggestions.isEmpty() && isOnCardScrollbar(virtualMouseX, virtualMouseY)) {
			// The drag flag stays set until release, so later drag events keep moving the list
			// even off the bar.
			draggingCardScrollbar = true;
			updateCardScrollFromMouse(virtualMouseY);
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// Only the vertical position counts while dragging, and it may leave the bar: the offset
		// is clamped to the track.
		if (draggingCardScrollbar) {
			updateCardScrollFromMouse(toVirtualY(mouseY));
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Any release ends a drag and is consumed, even when it happens away from the bar.
		if (draggingCardScrollbar) {
			draggingCardScrollbar = false;
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

    private void drawDoneButton(class_332 ctx, int mx, int my) {
        // doneX centers the 116-wide button: layoutW / 2 - 58.
        int x = doneX();
        int y = doneY();
        boolean hover = contains(mx, my, x, y, 116, 22);
        drawBox(ctx, x, y, 116, 22, hover ? ACCENT_HOVER : ACCENT, hover ? ACCENT_HOVER : ACCENT);
        ctx.method_27534(field_22793, class_2561.method_43470("Done"), x + 58, y + 7, 0xFFFFFFFF);
    }

    private void drawToggle(class_332 ctx, int x, int y, int w, int h, boolean on, boolean hover) {
        drawToggle(ctx, x, y, w, h, on, hover, true);
    }

    private void drawToggle(class_332 ctx, int x, int y, int w, int h, boolean on, boolean hover, boolean editable) {
        // Editable toggles use the accent color when on and brighten on hover; read-only ones use
        // the dark accent when on.
        int bg = editable ? (on ? (hover ? ACCENT_HOVER : ACCENT) : PANEL_DARK) : (on ? ACCENT_DARK : PANEL_DARK);
        drawBox(ctx, x, y, w, h, bg, on ? ACCENT_DARK : BORDER_SOFT);
        ctx.method_27534(field_22793, class_2561.method_43470(on ? "ON" : "OFF"), x + w / 2, y + 5, editable && on ? 0xFFFFFFFF : TEXT_DIM);
    }

    /**
     * Builds an 18x18 icon from fills: four edge tabs, a 12x12 body, a 6x6 inner hole in the fill
     * color and a 2x2 center dot.
     */
    private void drawSettingsGlyph(class_332 ctx, int x, int y, boolean hover) {
        int ring = hover ? ACCENT_HOVER : ACCENT;
        int inner = hover ? SURFACE_HOVER : SURFACE_2;
        ctx.method_25294(x + 6, y, x + 12, y + 3, ring);
        ctx.method_25294(x + 6, y + 15, x + 12, y + 18, ring);
        ctx.method_25294(x, y + 6, x + 3, y + 12, ring);
        ctx.method_25294(x + 15, y + 6, x + 18, y + 12, ring);
        ctx.method_25294(x + 3, y + 3, x + 15, y + 15, ring);
        ctx.method_25294(x + 6, y + 6, x + 12, y + 12, inner);
        ctx.method_25294(x + 8, y + 8, x + 10, y + 10, ring);
    }

    private void drawMiniButton(class_332 ctx, int x, int y, int w, int h, String label, boolean enabled, int mx, int my) {
        boolean hover = enabled && contains(mx, my, x, y, w, h);
        int bg = enabled ? (hover ? SURFACE_HOVER : SURFACE_2) : PANEL_DARK;
        drawBox(ctx, x, y, w, h, bg, BORDER_SOFT);
        // The label offset (h - 8) / 2 centers a line about 8 units tall; for h = 16 it starts at
        // y + 4.
        ctx.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + (h - 8) / 2, enabled ? TEXT : TEXT_DIM);
    }

    private void drawPill(class_332 ctx, int x, int y, int w, int h, String label, int bg, int fg) {
        drawBox(ctx, x, y, w, h, bg, BORDER_SOFT);
        ctx.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + (h - 8) / 2, fg);
    }

    /**
     * The border color fills the whole box and the fill is inset by 1, giving a 1-unit outline.
     */
    private void drawBox(class_332 ctx, int x, int y, int w, int h, int fill, int border) {
        ctx.method_25294(x, y, x + w, y + h, border);
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * Half-open test: a point on the right or bottom edge is outside, so side-by-side boxes never
     * both claim it.
     */
    private boolean contains(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // Keeps the panel at its reference-scale size, shrinking it when the window is too small to fit it.
    private float uiScale() {
        // With a window scale of 3 and a 640x360 scaled window, desired = 0.667 and maxFit =
        // min(640/456, 360/486) = 0.741, so the result is 0.667; it never goes below 0.25.
        double guiScale = field_22787 != null ? field_22787.method_22683().method_4495() : REFERENCE_GUI_SCALE;
        double desired = REFERENCE_GUI_SCALE / Math.max(1.0D, guiScale);
        double maxFit = Math.min(field_22789 / (double) (PANEL_W + 16), field_22790 / (double) (PANEL_H + 16));
        return (float) Math.max(0.25D, Math.min(desired, maxFit));
    }

    private int layoutW() {
        // Virtual width covering the window, at least the panel plus 16; e.g. 640 / 0.667 rounds
        // up to 960.
        return Math.max(PANEL_W + 16, (int) Math.ceil(field_22789 / uiScale()));
    }

    private int layoutH() {
        return Math.max(PANEL_H + 16, (int) Math.ceil(field_22790 / uiScale()));
    }

    private int toScreenX(int virtualX) {
        return Math.round(virtualX * uiScale());
    }

    private int toScreenY(int virtualY) {
        return Math.round(virtualY * uiScale());
    }

    /**
     * Rounded, but never below 1, so tiny widgets keep a clickable size.
     */
    private int toScreenSize(int virtualSize) {
        return Math.max(1, Math.round(virtualSize * uiScale()));
    }

    private int toVirtualX(double screenX) {
        // Floors the division, so any screen point maps to exactly one virtual cell.
        return (int) Math.floor(screenX / uiScale());
    }

    private int toVirtualY(double screenY) {
        return (int) Math.floor(screenY / uiScale());
    }

    private int panelX() {
        // Centers the panel: with a 960-unit layout, 480 - 220 = 260.
        return layoutW() / 2 - PANEL_W / 2;
    }

    private int panelY() {
        return layoutH() / 2 - PANEL_H / 2;
    }

    private int panelW() {
        return PANEL_W;
    }

    private int panelH() {
        return PANEL_H;
    }

    private int contentX() {
        return panelX() + PAD;
    }

    private int contentW() {
        return Math.max(1, panelW() - PAD * 2);
    }

    private int entryListX() {
        return contentX();
    }

    private int entryListW() {
        return Math.max(1, contentW() - SCROLLBAR_GUTTER);
    }

    private int featureY(int index) {
        // At panel height 470 rows begin at +76 and repeat every 42 + 8 = 50: +76, +126, +176.
        return panelY() + (panelH() < 360 ? 64 : 76) + index * (featureH() + featureGap());
    }

    private int customOpenY() {
        // Takes the smaller of +248 and doneY - 54 - 12 = +368, so +248 here.
        return Math.min(panelY() + 248, doneY() - customOpenH() - 12);
    }

    private int featureH() {
        return panelH() < 360 ? 32 : FEATURE_H;
    }

    private int featureGap() {
        return panelH() < 360 ? 4 : FEATURE_GAP;
    }

    private int customOpenH() {
        return panelH() < 360 ? 44 : 54;
    }

    private int customWorldY() {
        // Fixed rows of the custom view: world sync at +86, difficulty at +130, stats at +170,
        // search label at +224.
        return panelY() + 86;
    }

    private int customDifficultyY() {
        return panelY() + 130;
    }

    private int customStatsY() {
        return panelY() + 170;
    }

    private int customSearchLabelY() {
        return panelY() + 224;
    }

    private int searchX() {
        return contentX() + searchLabelW();
    }

    private int searchY() {
        return panelY() + 236;
    }

    private int searchW() {
        // Label width is min(78, max(56, 408 / 4)) = 78, so the box starts at contentX + 78 and is
        // 408 - 78 = 330 wide.
        return Math.max(80, contentW() - searchLabelW());
    }

    private int suggestionY() {
        // The dropdown starts 21 units below the search box top, just under its 18-unit height.
        return searchY() + 21;
    }

    private int listTitleY() {
        // min(+264, doneY - 82 = +352) gives +264, and cards start 16 below at +280.
        return Math.min(panelY() + 264, doneY() - 82);
    }

    private int entryListY() {
        return listTitleY() + 16;
    }

	private int cardY(int slot) {
		// Slot 0 is at +280 and slot 3 at +280 + 3 * 34 = +382.
		return entryListY() + slot * (CARD_H + CARD_GAP);
	}

	private void clampCardScroll() {
		// The largest offset is size - visible slots, never below 0.
		int max = Math.max(0, ModConfig.customEntries.size() - visibleCardSlots());
		cardScroll = Math.max(0, Math.min(cardScroll, max));
	}

    private int doneY() {
        // Done sits 36 units above the panel bottom: panelY + 434.
        return panelY() + panelH() - 36;
    }

    private int doneX() {
        return layoutW() / 2 - 58;
    }

    private int listBottomY() {
        // The card area ends 12 above Done (+422) but always has room for at least one card.
        return Math.max(entryListY() + CARD_H, doneY() - 12);
    }

    private int visibleCardSlots() {
        // (422 - 280) / 34 = 4 slots here, never fewer than 1.
        int available = Math.max(CARD_H, listBottomY() - entryListY());
        return Math.max(1, available / (CARD_H + CARD_GAP));
    }

    private int emptyListH() {
        // The empty-state box is the whole card area (142 here), at least 58 units.
        return Math.max(58, listBottomY() - entryListY());
    }

    private int searchLabelW() {
        return Math.min(78, Math.max(56, contentW() / 4));
    }

    private int countDownX(int x, int w) {
        // The card controls are placed from this point, which never falls below 96 units into the
        // card.
        return x + Math.max(96, w - 162);
    }

    private int countValueX(int x, int w) {
        return countDownX(x, w) + 33;
    }

    private int countUpX(int x, int w) {
        return countDownX(x, w) + 40;
    }

    private int toolIconX(int x, int w) {
        return countDownX(x, w) + 60;
    }

    private int toggleX(int x, int w) {
        return countDownX(x, w) + 80;
    }

    private int deleteX(int x, int w) {
        return x + w - 30;
    }

    private int scrollbarX() {
        // The track sits 7 units inside the content's right edge, within the 18-unit gutter beside
        // the cards.
        return contentX() + contentW() - 7;
    }

    private int scrollbarThumbH(int trackH, int count, int visible) {
        // Thumb length is proportional to the visible share, at least 24; it divides by count, so
        // callers first make sure entries overflow.
        return Math.max(24, trackH * visible / count);
    }

    private int scrollbarThumbY(int trackY, int trackH, int thumbH, int count, int visible) {
        // Both divisors are at least 1, so division by zero is impossible even with no overflow.
        int maxScroll = Math.max(1, count - visible);
        int travel = Math.max(1, trackH - thumbH);
        return trackY + (travel * cardScroll / maxScroll);
    }

    private boolean isInEntryList(double mouseX, double mouseY) {
        // Covers the full content width, gutter included, so wheel events over the scrollbar also
        // scroll the cards.
        return contains((int) mouseX, (int) mouseY, contentX(), entryListY(), contentW(), listBottomY() - entryListY());
    }

    private boolean isOnCardScrollbar(double mouseX, double mouseY) {
        int trackH = Math.max(24, listBottomY() - entryListY());
        // Hit area is 14 wide starting 5 left of the track and counts only while entries overflow.
        return ModConfig.customEntries.size() > visibleCardSlots() && contains((int) mouseX, (int) mouseY, scrollbarX() - 5, entryListY(), 14, trackH);
    }

    private void scrollCards(int amount) {
        int max = Math.max(0, ModConfig.customEntries.size() - visibleCardSlots());
        int next = Math.max(0, Math.min(cardScroll + amount, max));
        // Buttons resync only when the offset really moves, so wheel events at either end do
        // nothing.
        if (next != cardScroll) {
            cardScroll = next;
            syncButtonStates();
        }
    }

    private void updateCardScrollFromMouse(double mouseY) {
        int count = ModConfig.customEntries.size();
        int visible = visibleCardSlots();
        int trackY = entryListY();
        int trackH = Math.max(24, listBottomY() - entryListY());
        int thumbH = scrollbarThumbH(trackH, count, visible);
        int maxScroll = Math.max(0, count - visible);
        int travel = Math.max(1, trackH - thumbH);
        // Centers the thumb on the pointer: track 142, thumb 56, travel 86, max 6; a pointer at
        // trackY + 71 gives 71 - 28 = 43, and 43/86*6 = 3.
        double relative = Math.max(0, Math.min(mouseY - trackY - thumbH / 2.0, travel));
        cardScroll = Math.max(0, Math.min((int) Math.round(relative / travel * maxScroll), maxScroll));
        syncButtonStates();
    }

    private String shortBlockName(String id) {
        // Returns the text after the first colon ("ns:path" gives "path"); ids without a colon
        // come back whole, and null gives "null".
        return id != null && id.contains(":") ? id.split(":", 2)[1] : String.valueOf(id);
    }

    private String trim(String text, int max) {
        if (text == null) return "";
        // Longer text keeps max - 2 characters plus "..": with max 8, "abcdefghij" becomes
        // "abcdef..".
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 2)) + "..";
    }

    private String toolLabel(String tool) {
        if ("PICKAXE".equals(tool)) return "Pickaxe";
        if ("SHOVEL".equals(tool)) return "Shovel";
        if ("AXE".equals(tool)) return "Axe";
        // Any value other than the three tool names, null included, shows as "Tool".
        return "Tool";
    }

    private class_1799 toolIconFor(String tool) {
        if ("PICKAXE".equals(tool)) return new class_1799(class_1802.field_8403);
        if ("SHOVEL".equals(tool)) return new class_1799(class_1802.field_8699);
        if ("AXE".equals(tool)) return new class_1799(class_1802.field_8475);
        // Returns a new stack for known tools and the shared empty stack otherwise, which callers
        // skip drawing.
        return class_1799.field_8037;
    }

	private int currentCustomBlockLimit() {
		return ModConfig.getCustomBlockMaxChainBreakLimit(field_22787 != null ? field_22787.field_1687 : null);
	}

	private void refreshCustomEntryCounts() {
		int currentLimit = currentCustomBlockLimit();
		// The change test uses the old value, captured before the field is updated below.
		boolean limitChanged = currentLimit != lastCustomBlockLimit;
		// Stored counts are clamped against the current world (null when none); a true result or a
		// changed limit triggers a resync.
		boolean countsChanged = ModConfig.clampCustomEntryCounts(field_22787 != null ? field_22787.field_1687 : null);
		lastCustomBlockLimit = currentLimit;
		if (limitChanged || countsChanged) {
			syncButtonStates();
		}
	}

	private boolean isServerDifficultyLocked() {
		// True only with a loaded world, method_1496 returning false, and no edit rights.
		return field_22787 != null && field_22787.field_1687 != null && !field_22787.method_1496() && !canEditSettings();
	}

	private boolean canEditSettings() {
		return VeinMinerClient.canConfigureServerSettings();
	}

    private boolean isServerControlled() {
        return VeinMinerClient.serverControlled;
    }

    private boolean beginEditSettings() {
        // A blocked edit also requests the server config, so render's permission poll can pick up
        // new rights shortly after.
        if (canEditSettings()) return true;
        VeinMinerClient.requestServerConfig();
        return false;
    }

	private void saveAndSyncSettings() {
		// Writes locally first, then pushes the same values to the server.
		ModConfig.save();
		VeinMinerClient.syncSettingsToServer();
	}

	private void drawServerDifficultyTooltip(class_332 ctx, int mx, int my) {
		if (!customPanelOpen || !isServerDifficultyLocked()) {
			return;
		}

		// Uses the difficulty row's rectangle (34 tall) and shows only in the custom view under a
		// lock.
		if (contains(mx, my, contentX(), customDifficultyY(), contentW(), 34)) {
			drawTooltipBox(
				ctx,
				mx,
				my,
				"You cannot change difficulty while connected to a server.",
				"Custom balancing follows the server difficulty automatically."
			);
		}
	}

	private void drawTooltipBox(class_332 ctx, int mx, int my, String line1, String line2) {
		// Width fits the longer line plus 6 units of padding on each side; height fits two lines.
		int w = Math.max(field_22793.method_1727(line1), field_22793.method_1727(line2)) + 12;
		int h = 28;
		// Opens 12 units below-right of the pointer but is pulled back to stay 4 units inside the
		// layout edge.
		int x = Math.min(mx + 12, layoutW() - w - 4);
		int y = Math.min(my + 12, layoutH() - h - 4);
		ctx.method_25294(x, y, x + w, y + h, BORDER);
		ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_DARK);
		ctx.method_27535(field_22793, class_2561.method_43470(line1), x + 6, y + 6, TEXT);
		ctx.method_27535(field_22793, class_2561.method_43470(line2), x + 6, y + 17, TEXT_MUTED);
	}

    @Override
    public void method_25419() {
        // Repeats the lock rule and count clamp so the saved and synced values match what the
        // screen showed, then returns to the parent when one exists.
        if (isServerDifficultyLocked()) ModConfig.allowWorldDifficultySync = true;
        refreshCustomEntryCounts();
        ModConfig.save();
        VeinMinerClient.syncSettingsToServer();
        if (field_22787 != null) field_22787.method_1507(parent);
    }

}
