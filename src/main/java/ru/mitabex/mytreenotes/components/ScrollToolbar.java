/*
 * A horizontally scrolling toolbar view. Action buttons sit in an inner container inside a
 * HorizontalScrollView, each backed by a MenuItem in a private MenuBuilder, and further actions go
 * in a popup overflow menu behind a dots button. Callers add buttons and overflow items first,
 * then call attachTo, which installs this view as the custom view of a new support Toolbar and
 * restores the button order and hidden set saved under keyPrefix; setIndexItems writes them back.
 * A global layout listener checks whether the buttons overflow and sets the scroll arrows and
 * alignment to match. Shared touch, click and long-click listeners recolor buttons on press,
 * forward clicks on enabled items to one listener and show titles as toasts.
 */
package ru.mitabex.mytreenotes.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;

public class ScrollToolbar extends LinearLayoutCompat {
    /**
     * Scrolls itemContainer, which holds the action buttons created by appendButton; its size
     * compared with the container's decides whether the arrows are needed.
     */
    private HorizontalScrollView scrollView;
    private LinearLayoutCompat itemContainer;
    private AppCompatImageView scrollLeftButton;
    private AppCompatImageView scrollRightButton;
    private AppCompatImageView menuButton;
    /**
     * Per-button extra state keyed by action id, filled by createButton; it holds the user
     * "hidden" flag, which is kept apart from MenuItem visibility.
     */
    private Map<Integer, MenuItemState> itemStates;
    private OnMenuItemClickListener itemClickListener;
    private OnMenuShowListener showMenuListener;
    /**
     * Backs every button made by createButton with a MenuItem of the same id, so the click
     * listener can hand a real MenuItem to itemClickListener and visibility and enabled state can
     * be looked up by id.
     */
    private MenuBuilder menu;

    private PopupMenuWrapper overflowMenu;

    /**
     * Color for the one button whose id equals glowButtonId; every other enabled button uses
     * activeColor, as decided by getButtonColor.
     */
    private int glowColor;
    private int activeColor;
    private int enabledColor;
    private int disabledControlColor;
    private int activeBackgroundColor;
    private int disabledColor;
    private int pressedTint;
    private int pressedBackgroundColor;

    /**
     * Overflow menu icon colors: black or white depending on the theme passed to loadColors, and
     * gray for disabled items.
     */
    private int iconColor;
    private int disabledIconColor;

    private int smallPadding;
    private int largePadding;
    private int largeMargin;
    private int buttonSize;
    private boolean largeIcons;
    /**
     * User switch from setVisibleScrollButtons; the arrows are shown only when this is true and
     * updateScrollButtons finds that the buttons overflow.
     */
    private boolean scrollButtonsVisible;
    /**
     * Starts at 0; it is read each time a button is tinted, so a change only shows on buttons
     * created or recolored afterwards.
     */
    private int glowButtonId;
    /**
     * Prefix for the SharedPreferences keys "<prefix>_order" and "<prefix>_hidden"; while it is
     * null nothing is saved and nothing is restored.
     */
    private String keyPrefix;
    /**
     * Assigned only in attachTo, so hide must not run before attachTo.
     */
    private Toolbar toolbar;

    public ScrollToolbar(Context context) {
        super(context);
        // Colors are loaded before init because init's setupScrollButtons and setupMenuButton
        // already tint with enabledColor.
        loadColors(isLightTheme());
        init(context);
    }

    /**
     * Fills every color field from resources, and picks only the overflow icon color from the
     * theme flag; it is called again by setTheme so later recoloring uses the new values.
     */
    private void loadColors(boolean lightTheme) {
        glowColor = ContextCompat.getColor(getContext(), R.color.colorScrollBarGlowButton);
        pressedTint = Color.WHITE;
        pressedBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorToolBarIconDownBackground);
        enabledColor = ContextCompat.getColor(getContext(), R.color.colorToolBarIconControlEnable);
        disabledControlColor = ContextCompat.getColor(getContext(), R.color.colorToolBarIconControlDisable);
        activeColor = ContextCompat.getColor(getContext(), R.color.colorToolBarIconActive);
        activeBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorToolBarIconActiveBackground);
        disabledColor = ContextCompat.getColor(getContext(), R.color.colorToolBarIconDisabled);
        if (lightTheme) {
            iconColor = Color.BLACK;
        } else {
            iconColor = Color.WHITE;
        }
        disabledIconColor = Color.GRAY;
    }

    /**
     * Stores the ids as one comma-joined string, e.g. [5, 3, 7] becomes "5,3,7" under keyPrefix +
     * postfix. apply() writes asynchronously, and nothing happens when keyPrefix is null.
     */
    private void saveList(List<Integer> data, String postfix) {
        if (keyPrefix != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor ed = sharedPref.edit();

            String result = TextUtils.join(",", data);
            ed.putString(keyPrefix + postfix, result);
            ed.apply();
        }
    }

    /**
     * Reverses saveList: it splits on commas with any surrounding whitespace, so "5, 3,7" gives
     * [5, 3, 7]. Entries that do not parse are silently dropped, and a missing key or null prefix
     * gives an empty list.
     */
    private List<Integer> loadList(String postfix) {
        List<Integer> result = new ArrayList<>();
        if (keyPrefix != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String buffer = sharedPref.getString(keyPrefix + postfix, null);
            if (buffer != null) {
                List<String> items = Arrays.asList(buffer.split("\\s*,\\s*"));
                for (int i = 0; i < items.size(); i++) {
                    try {
                        result.add(Integer.parseInt(items.get(i)));
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Bitmaps are recolored with a MULTIPLY color filter because tinting does not act on them the
     * same way; other drawables get a plain tint. A null drawable is ignored.
     */
    private void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                DrawableCompat.setTint(drawable, color);
            }
        }
    }

    /**
     * Recolors overflow icons by each item's enabled state and recurses into submenus, so nested
     * items follow theme changes too.
     */
    private void tintMenuIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    drawable.setColorFilter(menuItem.isEnabled() ? iconColor : disabledIconColor, PorterDuff.Mode.SRC_IN);
                } else {
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_OVER);
                    DrawableCompat.setTint(drawable, menuItem.isEnabled() ? iconColor : disabledIconColor);
                }
            }
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                tintMenuIcons(subMenu);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private boolean isItemVisible(final int id) {
        boolean visible = false;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == id) {
                visible = menuItem.isVisible();
                break;
            }
        }
        return visible;
    }

    /**
     * Picks the glow color for the button matching glowButtonId and the normal active color for
     * all others; disabled state is handled by the callers.
     */
    private int getButtonColor(final int buttonId) {
        int buttonColor;
        if (this.glowButtonId == buttonId) {
            buttonColor = this.glowColor;
        } else {
            buttonColor = this.activeColor;
        }
        return buttonColor;
    }

    /**
     * Builds overflow icons. Non-bitmap drawables such as vectors are tinted white and rasterized
     * into a square bitmap half the button size, e.g. 144 / 2 = 72 px at 480 dpi. Multiplying that
     * white by iconColor then yields iconColor, so every overflow icon ends up a BitmapDrawable
     * colored the same way.
     */
    private Drawable getIcon(int iconRes) {
        // mutate() keeps this tint from being shared with other users of the same resource
        // drawable.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), iconRes).mutate());
        if (!(drawable instanceof BitmapDrawable)) {
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(drawable, Color.WHITE);
            int size = this.buttonSize / 2;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            drawable = new BitmapDrawable(getResources(), bitmap);
        }
        drawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    @SuppressLint("RestrictedApi")
    private AppCompatImageView createButton(final int actionId, final int iconId, final int titleId) {
        MenuItem menuItem = menu.add(Menu.NONE, actionId, 0, titleId);
        menuItem.setIcon(iconId);
        // Every button starts not hidden; attachTo or setIndexItems may set the flag later.
        itemStates.put(actionId, new MenuItemState(iconId, false));
        Drawable drawableItem = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), iconId).mutate());
        // The initial color depends on glowButtonId at creation time, so setButtonGlowId must run
        // before the glowing button is added.
        if (drawableItem instanceof BitmapDrawable) {
            drawableItem.setColorFilter(getButtonColor(actionId), PorterDuff.Mode.MULTIPLY);
        } else {
            DrawableCompat.setTintMode(drawableItem, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(drawableItem, getButtonColor(actionId));
        }
        AppCompatImageView button = new AppCompatImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(this.buttonSize, this.buttonSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Large mode swaps the 12dp padding for 4dp padding plus 4dp side margins, which leaves a
        // bigger icon inside the same 48dp button.
        if (this.largeIcons) {
            button.setPadding(this.largePadding, this.largePadding, this.largePadding, this.largePadding);
            layoutParams.setMargins(this.largeMargin, 0, this.largeMargin, 0);
        } else {
            button.setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
        }
        button.setLayoutParams(layoutParams);
        button.setImageDrawable(drawableItem);
        button.setId(actionId);
        button.setTag(menuItem);

        button.setOnClickListener(clickListener);
        button.setOnLongClickListener(longClickListener);
        // All three listeners are shared with the other buttons; the touch listener returns false,
        // so the click and long-click still fire after it recolors.
        button.setOnTouchListener(touchListener);
        return button;
    }

    @SuppressLint("RestrictedApi")
    private void init(Context context) {
        // Converts dp to pixels, with 160 dpi as 1x. For example 480 dpi gives density 3, so
        // buttons are 144 px square, small padding 36 px and large padding 12 px.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        this.largePadding = Math.round(4 * density);
        this.smallPadding = Math.round(12 * density);
        this.buttonSize = Math.round(48 * density);

        this.largeMargin = Math.round(4 * density);
        this.largeIcons = false;
        this.scrollButtonsVisible = false;
        this.glowButtonId = 0;

        // Runs on every layout pass so the arrows and alignment follow changes in button count,
        // visibility and screen width.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateScrollButtons();
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must supply the views with the ids looked up below, or the later
        // field accesses fail.
        layoutInflater.inflate(R.layout.scroll_toolbar, this);

        setBackgroundResource(R.color.colorToolBarBackground);

        this.scrollView = findViewById(R.id.scrollViewButtons);
        // Scrolling changes which directions are possible, so the arrow colors are refreshed, but
        // only while the arrows are in use.
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollButtonsVisible) {
                    updateScrollArrows();
                }
            }
        });
        this.scrollLeftButton = findViewById(R.id.scrollLeftButton);
        this.scrollRightButton = findViewById(R.id.scrollRightButton);
        this.menuButton = findViewById(R.id.menuAdditionalButton);
        this.itemContainer = findViewById(R.id.placeButtons);

        // Both setup methods read the colors and sizes assigned above, so their order after
        // loadColors and the size code matters.
        setupScrollButtons();
        setupMenuButton();

        // menu and itemStates must exist before any button is created, because createButton writes
        // to both.
        this.menu = new MenuBuilder(context);
        this.itemStates = new HashMap<>();

        this.overflowMenu = new PopupMenuWrapper(context, this.menuButton);
        // Overflow clicks go to the same listener as button clicks; with no listener set the click
        // counts as unhandled.
        this.overflowMenu.setOnItemClickListener(new PopupMenuWrapper.OnItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return itemClickListener != null && itemClickListener.onMenuItemClick(item);
            }
        });
    }

    private boolean isLightTheme() {
        return MainApplication.getDataStore().isLightTheme();
    }

    /**
     * Switches between two modes. When the container is wider than the scroll view, the arrows are
     * shown if enabled and the buttons are centered vertically, starting from the left. Otherwise
     * the arrows are hidden and the buttons are pushed to the end. New layout parameters are set
     * only when the gravity differs, since setting them requests another layout, which calls this
     * method again.
     */
    private void updateScrollButtons() {
        FrameLayout.LayoutParams layoutParams;

        boolean scrollHidden = scrollView.getWidth() < itemContainer.getWidth();
        FrameLayout.LayoutParams scrollLayout = (FrameLayout.LayoutParams) this.itemContainer.getLayoutParams();
        if (scrollHidden) {
            if (this.scrollButtonsVisible) {
                this.scrollLeftButton.setVisibility(View.VISIBLE);
                this.scrollRightButton.setVisibility(View.VISIBLE);
            }
            if (scrollLayout.gravity != Gravity.CENTER_VERTICAL) {
                layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                this.itemContainer.setLayoutParams(layoutParams);
            }
        } else {
            if (this.scrollButtonsVisible) {
                this.scrollLeftButton.setVisibility(View.GONE);
                this.scrollRightButton.setVisibility(View.GONE);
            }
            if (scrollLayout.gravity != (Gravity.END | Gravity.CENTER_VERTICAL)) {
                layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                this.itemContainer.setLayoutParams(layoutParams);
            }
        }

        if (scrollButtonsVisible) {
            updateScrollArrows();
        }
    }

    /**
     * Only when both arrows are showing, each one is colored enabled or disabled by whether the
     * scroll view can still move that way. The background is reset too, which also clears a
     * pressed look left by the touch listener.
     */
    private void updateScrollArrows() {
        if (scrollButtonsVisible && scrollLeftButton.getVisibility() == View.VISIBLE && scrollRightButton.getVisibility() == View.VISIBLE) {
            boolean leftEnabled = scrollView.canScrollHorizontally(-1);
            boolean rightEnabled = scrollView.canScrollHorizontally(1);

            if (leftEnabled) {
                tintDrawable(scrollLeftButton.getDrawable(), enabledColor);
            } else {
                tintDrawable(scrollLeftButton.getDrawable(), disabledControlColor);
            }
            if (rightEnabled) {
                tintDrawable(scrollRightButton.getDrawable(), enabledColor);
            } else {
                tintDrawable(scrollRightButton.getDrawable(), disabledControlColor);
            }
            scrollLeftButton.setBackgroundColor(activeBackgroundColor);
            scrollRightButton.setBackgroundColor(activeBackgroundColor);
        }
    }

    /**
     * Both arrows scroll by two button widths per tap, e.g. 2 * 144 = 288 px at 480 dpi; a tap
     * toward an end that cannot scroll further does nothing.
     */
    private void setupScrollButtons() {
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.icon_toolbar_scroll_left).mutate());
        DrawableCompat.setTint(drawable, this.enabledColor);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        this.scrollLeftButton.setImageDrawable(drawable);
        this.scrollLeftButton.setOnTouchListener(this.touchListener);
        this.scrollLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrollView.canScrollHorizontally(-1)) {
                    int scrollTo = scrollView.getScrollX() - buttonSize * 2;
                    scrollView.smoothScrollTo(scrollTo, 0);
                }
            }
        });

        drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.icon_toolbar_scroll_right).mutate());
        DrawableCompat.setTint(drawable, this.enabledColor);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        this.scrollRightButton.setImageDrawable(drawable);
        this.scrollRightButton.setOnTouchListener(this.touchListener);
        this.scrollRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrollView.canScrollHorizontally(1)) {
                    int scrollTo = scrollView.getScrollX() + buttonSize * 2;
                    scrollView.smoothScrollTo(scrollTo, 0);
                }
            }
        });
    }

    /**
     * Applies the current large/small size to the menu button. This runs during init, while
     * largeIcons is still false, so the small size is used at first and setLargeIcon changes it
     * later.
     */
    private void setupMenuButton() {
        LayoutParams layoutParams = (LayoutParams) this.menuButton.getLayoutParams();
        if (this.largeIcons) {
            this.menuButton.setPadding(this.largePadding, this.largePadding, this.largePadding, this.largePadding);
            layoutParams.setMargins(this.largeMargin, 0, this.largeMargin, 0);
        } else {
            this.menuButton.setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
            layoutParams.setMargins(0, 0, 0, 0);
        }
        this.menuButton.setLayoutParams(layoutParams);

        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.icon_dots_vertical).mutate());
        DrawableCompat.setTint(drawable, this.enabledColor);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        this.menuButton.setImageDrawable(drawable);
        this.menuButton.setOnTouchListener(this.touchListener);
        // The show listener gets the overflow menu before the popup opens, so callers can update
        // items right before display.
        this.menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showMenuListener != null) {
                    showMenuListener.onMenuShow(overflowMenu.getMenu());
                }
                overflowMenu.show();
            }
        });
    }

    /**
     * Shows the button's title as a short toast near the button. The x offset moves left by about
     * 12 px per two title characters, using integer division: a 7-character title gives 7 / 2 * 12
     * = 36 px. Below 100 px from the top of the screen, the toast is placed half the parent height
     * down instead of above the button.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MenuItem item = (MenuItem) view.getTag();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int height = ((View) view.getParent()).getHeight();
            Toast toast = Toast.makeText(getContext(), item.getTitle(), Toast.LENGTH_SHORT);
            Log.d("POS", Integer.toString(location[1]));
            Log.d("POS", Integer.toString(height));
            if (location[1] > 100) {
                toast.setGravity(Gravity.TOP | Gravity.START, location[0] - item.getTitle().length() / 2 * 12, (location[1] - height));
            } else {
                toast.setGravity(Gravity.TOP | Gravity.START, location[0] - item.getTitle().length() / 2 * 12, height / 2);
            }
            toast.show();
            return true;
        }
    };

    /**
     * Forwards only enabled items, so a greyed-out button swallows clicks; taps on views without a
     * MenuItem tag are ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null && itemClickListener != null) {
                MenuItem menuItem = (MenuItem) view.getTag();
                if (menuItem != null && menuItem.isEnabled()) {
                    itemClickListener.onMenuItemClick(menuItem);
                }
            }
        }
    };

    /**
     * Gives press feedback: on DOWN it applies the pressed background and white tint, and on UP or
     * CANCEL it restores the normal colors. It always returns false so the click handling
     * continues.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.scrollRightButton:
                    // An arrow that cannot scroll in its direction gets no pressed look, so it
                    // keeps its disabled color.
                    if (scrollView.canScrollHorizontally(1)) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                updateScrollArrows();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                scrollRightButton.setBackgroundColor(pressedBackgroundColor);
                                tintDrawable(scrollRightButton.getDrawable(), pressedTint);
                                break;
                        }
                    }
                    break;

                case R.id.scrollLeftButton:
                    if (scrollView.canScrollHorizontally(-1)) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                updateScrollArrows();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                scrollLeftButton.setBackgroundColor(pressedBackgroundColor);
                                tintDrawable(scrollLeftButton.getDrawable(), pressedTint);
                                break;
                        }
                    }
                    break;

                case R.id.menuAdditionalButton:
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            menuButton.setBackgroundColor(activeBackgroundColor);
                            tintDrawable(menuButton.getDrawable(), enabledColor);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            menuButton.setBackgroundColor(pressedBackgroundColor);
                            tintDrawable(menuButton.getDrawable(), pressedTint);
                            break;
                    }
                    break;

                default:
                    // Action buttons use their action id as view id, so the touched button is
                    // found again by id; its tag must be a MenuItem for the color choice below.
                    AppCompatImageView button = findViewById(viewId);
                    if (button != null) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                button.setBackgroundColor(activeBackgroundColor);
                                // Restores the glow or active color for enabled items and the
                                // disabled color otherwise, matching setItemEnabled.
                                tintDrawable(button.getDrawable(), ((MenuItem) button.getTag()).isEnabled() ? getButtonColor(viewId) : disabledColor);
                                break;
                            case MotionEvent.ACTION_DOWN:
                                button.setBackgroundColor(pressedBackgroundColor);
                                tintDrawable(button.getDrawable(), pressedTint);
                                break;
                        }
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Adds an item to a submenu from addOverflowSubMenu; an icon id of 0 means no icon, and other
     * icons go through getIcon for the shared overflow coloring.
     */
    public MenuItem addMenuItemTo(SubMenu subMenu, int id, int iconId, int titleId) {
        MenuItem menuItem = subMenu.add(Menu.NONE, id, 0, titleId);
        if (iconId != 0) {
            menuItem.setIcon(getIcon(iconId));
        }
        return menuItem;
    }

    /**
     * Adds a white 20sp label as a direct child of this view, not of the scrolling container.
     * Alignment 0 puts it first, 1 after the first child, and anything else before the last child;
     * e.g. with 3 children, alignment 2 inserts at index 2. With no children, every alignment uses
     * index 0.
     */
    public void addLabel(int id, CharSequence label, int alignment) {
        AppCompatTextView textLabel = new AppCompatTextView(getContext());
        textLabel.setTextColor(Color.WHITE);
        textLabel.setGravity(Gravity.CENTER_VERTICAL);
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textLabel.setId(id);
        textLabel.setText(label);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int pos = 0;
        if (alignment != 0) {
            int count = this.getChildCount();
            if (alignment == 1) {
                if (count > 0) {
                    pos = 1;
                }
            } else {
                if (count > 0) {
                    pos = count - 1;
                }
            }
        }
        this.addView(textLabel, pos, params);
    }

    public void attachTo(AppCompatActivity activity, LinearLayout base, boolean atBottom) {
        attachTo(activity, base, atBottom, null);
    }

    /**
     * Must run after the buttons are added and after setKeyOrder. It first moves saved ids to the
     * front of the container in saved order, skipping ids that no longer exist, then reapplies the
     * saved hidden flags.
     */
    public void attachTo(AppCompatActivity activity, LinearLayout base, boolean atBottom, Object tag) {
        List<Integer> order = loadList("_order");
        int pos = 0;
        for (int i = 0; i < order.size(); i++) {
            View item = itemContainer.findViewById(order.get(i));
            if (item != null) {
                itemContainer.removeView(item);
                itemContainer.addView(item, pos++);
            }
        }

        List<Integer> hidden = this.loadList("_hidden");
        for (Integer itemId : hidden) {
            MenuItemState menuItemState = itemStates.get(itemId);
            if (menuItemState != null) {
                menuItemState.setHidden(true);
                itemStates.remove(itemId);
                itemStates.put(itemId, menuItemState);
            }
            // Reuses the item's current menu visibility, so only the hidden flag changes what is
            // shown.
            setItemVisible(itemId, isItemVisible(itemId));
        }

        toolbar = new Toolbar(activity);
        // The host Toolbar is 48dp tall, matching the button size, e.g. 144 px at 480 dpi.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 48));
        toolbar.setLayoutParams(params);
        if (tag != null) {
            toolbar.setTag(tag);
        }
        // atBottom appends the toolbar after base's existing children; otherwise it becomes the
        // first child.
        if (atBottom) {
            base.addView(toolbar);
        } else {
            base.addView(toolbar, 0);
        }
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // This view becomes the action bar's custom view at full size, and the host toolbar's
            // padding and content insets are zeroed so it spans the whole width.
            actionBar.setCustomView(this);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.setLayoutParams(layoutParams);
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    public void setItemTitleRes(final int id, final int titleId) {
        setItemTitle(id, this.getResources().getString(titleId));
    }

    public void setLabelText(int labelId, String text) {
        AppCompatTextView label = findViewById(labelId);
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * Renames the item in both the button menu and the overflow menu, stopping at the first match
     * in each. The button's long-click toast reads the new title because the button's tag is the
     * same MenuItem.
     */
    @SuppressLint("RestrictedApi")
    public void setItemTitle(int itemId, String title) {
        for (int i = 0; i < this.menu.size(); i++) {
            MenuItem mi = this.menu.getItem(i);
            if (mi.getItemId() == itemId) {
                mi.setTitle(title);
                break;
            }
        }

        Menu extraMenu = this.overflowMenu.getMenu();
        for (int i = 0; i < extraMenu.size(); i++) {
            MenuItem mi = extraMenu.getItem(i);
            if (mi.getItemId() == itemId) {
                mi.setTitle(title);
                break;
            }
        }
    }

    public AppCompatEditText getEditText(int editId) {
        return findViewById(editId);
    }

    /**
     * Lists only the image buttons in the scrolling container, in their current on-screen order,
     * for an order/visibility editor. Buttons without a state entry report icon 0 and not hidden.
     */
    public List<MenuItemData> getItems() {
        List<MenuItemData> result = new ArrayList<>();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View view = itemContainer.getChildAt(i);
            if (view instanceof AppCompatImageView) {
                MenuItem menuItem = (MenuItem) view.getTag();
                int itemId = view.getId();
                MenuItemState menuItemState = itemStates.get(itemId);
                boolean hidden = false;
                int iconRes = 0;
                if (menuItemState != null) {
                    iconRes = menuItemState.getIconRes();
                    hidden = menuItemState.isHidden();
                }
                String title = menuItem.getTitle().toString();
                result.add(new MenuItemData(itemId, iconRes, title, hidden));
            }
        }
        return result;
    }

    public void hide() {
        this.toolbar.setVisibility(View.GONE);
    }

    // layoutPosition: 0 - first child, 1 - after the first child, otherwise before the last child
    public void addButton(int actionId, int iconId, int titleId, int layoutPosition) {
        AppCompatImageView button = this.createButton(actionId, iconId, titleId);
        int viewIndex = 0;
        if (layoutPosition != 0) {
            int count = this.getChildCount();
            if (layoutPosition == 1) {
                if (count > 0) {
                    viewIndex = 1;
                }
            } else {
                if (count > 0) {
                    viewIndex = count - 1;
                }
            }
        }
        this.addView(button, viewIndex);
    }

    /**
     * The MenuItem gets the requested visibility, but the button shows only when it is visible and
     * not user-hidden. For example, visible=true on a hidden item keeps the button gone, while
     * isItemVisible still reports true. The overflow item with the same id, if any, is updated
     * too.
     */
    @SuppressLint("RestrictedApi")
    public void setItemVisible(int id, boolean visible) {
        boolean hidden = false;
        MenuItemState menuItemState = itemStates.get(id);
        if (menuItemState != null) {
            hidden = menuItemState.isHidden();
        }
        for (int i = 0; i < this.menu.size(); i++) {
            MenuItem mi = this.menu.getItem(i);
            if (mi.getItemId() == id) {
                mi.setVisible(visible);
                AppCompatImageView button = findViewById(id);
                if (button != null) {
                    button.setVisibility(visible && !hidden ? VISIBLE : GONE);
                }
                break;
            }
        }

        Menu extraMenu = this.overflowMenu.getMenu();
        for (int i = 0; i < extraMenu.size(); i++) {
            MenuItem mi = extraMenu.getItem(i);
            if (mi.getItemId() == id) {
                if (mi.isVisible() != visible) {
                    mi.setVisible(visible);
                }
                break;
            }
        }
    }

    /**
     * The button is recolored only when its enabled state actually changes. Bitmap buttons use
     * SRC_IN, and vector buttons keep the tint mode set in createButton. The overflow item with
     * the same id follows its own enabled state with the overflow colors.
     */
    @SuppressLint("RestrictedApi")
    public void setItemEnabled(int id, boolean enabled) {
        for (int i = 0; i < this.menu.size(); i++) {
            MenuItem mi = this.menu.getItem(i);
            if (mi.getItemId() == id && mi.isEnabled() != enabled) {
                mi.setEnabled(enabled);
                AppCompatImageView button = findViewById(id);
                if (button != null) {
                    Drawable drawable = button.getDrawable();
                    int buttonColor = getButtonColor(id);
                    if (drawable instanceof BitmapDrawable) {
                        drawable.setColorFilter(enabled ? buttonColor : disabledColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        DrawableCompat.setTint(drawable, enabled ? buttonColor : disabledColor);
                    }
                }
                break;
            }
        }

        Menu extraMenu = this.overflowMenu.getMenu();
        for (int i = 0; i < extraMenu.size(); i++) {
            MenuItem mi = extraMenu.getItem(i);
            if (mi.getItemId() == id) {
                if (mi.isEnabled() != enabled) {
                    mi.setEnabled(enabled);
                    Drawable drawable = mi.getIcon();
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            // Overflow bitmaps from getIcon are white-based, so MULTIPLY yields
                            // exactly the chosen color.
                            drawable.setColorFilter(enabled ? iconColor : disabledIconColor, PorterDuff.Mode.MULTIPLY);
                        } else {
                            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_OVER);
                            DrawableCompat.setTint(drawable, enabled ? iconColor : disabledIconColor);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * The normal way to add an action; it also makes the scroll view visible in case the layout
     * started with it hidden. Buttons are appended at the end of the scrolling container.
     */
    public void appendButton(int actionId, int iconId, int titleId) {
        if (this.scrollView.getVisibility() != VISIBLE) {
            this.scrollView.setVisibility(View.VISIBLE);
        }

        AppCompatImageView button = this.createButton(actionId, iconId, titleId);
        this.itemContainer.addView(button);
    }

    public void addLabelRes(int id, int textId, int alignment) {
        CharSequence labelText = this.getContext().getResources().getText(textId);
        this.addLabel(id, labelText, alignment);
    }

    /**
     * The field takes the remaining width through its weight of 1 and uses the same position rule
     * as addLabel. A hint id of 0 or less means no hint. It can be looked up later with
     * getEditText.
     */
    public void addEditText(int id, int hintId, int alignment) {
        AppCompatEditText editText = new AppCompatEditText(getContext());
        editText.setTextColor(Color.WHITE);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (hintId > 0) {
            editText.setHint(hintId);
        }
        editText.setId(id);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        int pos = 0;
        if (alignment != 0) {
            int count = this.getChildCount();
            if (alignment == 1) {
                if (count > 0) {
                    pos = 1;
                }
            } else {
                if (count > 0) {
                    pos = count - 1;
                }
            }
        }
        this.addView(editText, pos, params);
    }

    /**
     * Adding an overflow item makes the menu button visible. Submenus added by
     * addOverflowSubMenu do not change its visibility.
     */
    public MenuItem addOverflowItem(int id, int iconId, int titleId) {
        MenuItem menuItem = this.overflowMenu.getMenu().add(Menu.NONE, id, 0, titleId);
        if (iconId != 0) {
            menuItem.setIcon(getIcon(iconId));
        }
        if (this.menuButton.getVisibility() != VISIBLE) {
            this.menuButton.setVisibility(VISIBLE);
        }
        return menuItem;
    }

    public void setButtonGlowId(int buttonId) {
        this.glowButtonId = buttonId;
    }

    /**
     * Reorders the container to match the given list, records each item's hidden flag and
     * reapplies visibility. Both lists are then saved, but only for ids that exist. For example,
     * [7, 3 hidden] on buttons 3, 5, 7 gives the order 7, 3, 5 and saves "7,3" and "3". Buttons
     * not listed keep their relative order after the listed ones.
     */
    public void setIndexItems(List<MenuItemData> itemList) {
        int pos = 0;
        List<Integer> orderIds = new ArrayList<>();
        List<Integer> hidden = new ArrayList<>();
        for (int index = 0; index < itemList.size(); index++) {
            MenuItemData menuItemData = itemList.get(index);
            View item = itemContainer.findViewById(menuItemData.getItemId());
            if (item != null) {
                itemContainer.removeView(item);
                itemContainer.addView(item, pos++);
                MenuItemState menuItemState = itemStates.get(menuItemData.getItemId());
                if (menuItemState != null) {
                    menuItemState.setHidden(menuItemData.isHidden());
                }
                if (menuItemData.isHidden()) {
                    hidden.add(menuItemData.getItemId());
                }
                setItemVisible(menuItemData.getItemId(), isItemVisible(menuItemData.getItemId()));

                orderIds.add(menuItemData.getItemId());
            }
        }
        saveList(orderIds, "_order");
        saveList(hidden, "_hidden");
    }

    /**
     * Sets the preference key prefix; call it before attachTo, or the saved order and hidden set
     * are not restored.
     */
    public void setKeyOrder(String keyOrder) {
        this.keyPrefix = keyOrder;
    }

    /**
     * Does nothing unless the mode changes. It resizes the image children of this view except the
     * two arrows, which includes the menu button and any buttons from addButton, and then every
     * button in the scrolling container. Small mode clears the side margins.
     */
    public void setLargeIcon(boolean largeIcon) {
        if (this.largeIcons != largeIcon) {
            this.largeIcons = largeIcon;
            int padding, margin;
            if (this.largeIcons) {
                padding = this.largePadding;
                margin = this.largeMargin;
            } else {
                padding = this.smallPadding;
                margin = 0;
            }
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = this.getChildAt(i);
                if (view instanceof AppCompatImageView) {
                    if (view.getId() != R.id.scrollLeftButton && view.getId() != R.id.scrollRightButton) {
                        view.setPadding(padding, padding, padding, padding);
                        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                        layoutParams.setMargins(margin, 0, margin, 0);
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
            for (int i = 0; i < this.itemContainer.getChildCount(); i++) {
                View view = this.itemContainer.getChildAt(i);
                if (view instanceof AppCompatImageView) {
                    view.setPadding(padding, padding, padding, padding);
                    LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                    layoutParams.setMargins(margin, 0, margin, 0);
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnScrollToolbarMenuShowListener(OnMenuShowListener listener) {
        this.showMenuListener = listener;
    }

    /**
     * Reloads colors for the new theme and recolors everything already built. The arrows get the
     * enabled color whatever the scroll position until the next scroll or layout calls
     * updateScrollArrows.
     */
    @SuppressLint("RestrictedApi")
    public void setTheme(boolean light) {
        loadColors(light);

        setBackgroundResource(R.color.colorToolBarBackground);

        tintDrawable(scrollLeftButton.getDrawable(), enabledColor);
        tintDrawable(scrollRightButton.getDrawable(), enabledColor);
        tintDrawable(menuButton.getDrawable(), enabledColor);

        for (int i = 0; i < this.menu.size(); i++) {
            MenuItem menuItem = this.menu.getItem(i);
            AppCompatImageView button = this.findViewById(menuItem.getItemId());
            if (button != null) {
                // Disabled buttons keep the disabled color; enabled ones get the glow or active
                // color again.
                tintDrawable(button.getDrawable(), menuItem.isEnabled() ? getButtonColor(menuItem.getItemId()) : disabledColor);
            }
        }
        tintMenuIcons(this.overflowMenu.getMenu());
    }

    /**
     * Turning the arrows on runs the full overflow check at once instead of waiting for the next
     * layout; turning them off hides them without changing the alignment.
     */
    public void setVisibleScrollButtons(boolean visible) {
        if (this.scrollButtonsVisible != visible) {
            this.scrollButtonsVisible = visible;
            if (this.scrollButtonsVisible) {
                updateScrollButtons();
            } else {
                this.scrollLeftButton.setVisibility(View.GONE);
                this.scrollRightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * As with addMenuItemTo, an icon id of 0 means no icon.
     */
    public SubMenu addOverflowSubMenu(int id, int iconId, int titleId) {
        SubMenu menuItem = this.overflowMenu.getMenu().addSubMenu(Menu.NONE, id, 0, titleId);
        if (iconId != 0) {
            menuItem.setIcon(getIcon(iconId));
        }
        return menuItem;
    }

    /**
     * Lets code open the overflow menu, e.g. from a hardware menu key; this runs the same show
     * listener as a tap, and does nothing while the button is hidden or disabled.
     */
    public void clickMenuButton() {
        if (this.menuButton.isEnabled() && this.menuButton.getVisibility() == View.VISIBLE) {
            this.menuButton.performClick();
        }
    }

    /**
     * Per-button data that a MenuItem lacks: the icon resource reported by getItems and the user
     * hidden flag that setItemVisible combines with menu visibility.
     */
    private class MenuItemState {
        private int iconRes;
        private boolean hidden;

        public MenuItemState(int iconRes, boolean hidden) {
            this.iconRes = iconRes;
            this.hidden = hidden;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnMenuShowListener {
        void onMenuShow(Menu menu);
    }
}
