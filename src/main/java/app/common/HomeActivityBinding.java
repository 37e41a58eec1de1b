/*
 * View binding for the home screen layout, whose root is a DrawerLayout. inflate builds the view
 * tree and hands its root to bind. bind looks up each required child by ID in a fixed order, wraps
 * the bottom navigation include in its own binding, and fails on the first absent view with a
 * NullPointerException naming its resource. Only the root survives in the resulting object,
 * reachable through getRoot.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.evveza.proplus.R;

/**
 * Implements ViewBinding, so getRoot is the single way to reach the inflated tree from this
 * object.
 */
public final class HomeActivityBinding implements ViewBinding {
  /**
   * Same object as the drawerLayout argument bind passes, since bind casts the root itself rather
   * than looking it up.
   */
  public final DrawerLayout rootView;

  
  /**
   * Takes every view bind found, listed alphabetically by ID with the root in the drawer_layout
   * slot, yet stores only the root.
   */
  private HomeActivityBinding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout actionButtonsContainer, @NonNull AppBarLayout appBarLayout,
      @NonNull TextView appNameText, @NonNull ImageView bellNotificationsButton,
      @NonNull FrameLayout bellNotificationsContainer, @NonNull BottomNavBinding bottomNavigation,
      @NonNull LinearLayout btnAdminWhatsapp, @NonNull LinearLayout btnDeposit,
      @NonNull LinearLayout btnLiveChat, @NonNull MaterialCardView btnMainJackpot,
      @NonNull MaterialCardView btnMainStarline, @NonNull LinearLayout btnRawData,
      @NonNull CardView btnTelegram, @NonNull LinearLayout btnWithdrawal,
      @NonNull LinearLayout dotsIndicator, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout fixedMarketsHeader, @NonNull ImageButton goToTopButton,
      @NonNull CardView imageSliderContainer, @NonNull RecyclerView imageSliderRecycler,
      @NonNull View livePulseDot, @NonNull NestedScrollView mainContentScroll,
      @NonNull LinearLayout mainStarlineJackpotContainer,
      @NonNull RecyclerView marketResultsRecycler, @NonNull RecyclerView marketsRecyclerView,
      @NonNull FrameLayout menuButton, @NonNull LinearLayout menuIconContainer,
      @NonNull View menuLine1, @NonNull View menuLine2, @NonNull View menuLine3,
      @NonNull NavigationView navView, @NonNull ImageView newsControlIcon,
      @NonNull LinearLayout newsMarqueeContainer, @NonNull TextView newsMarqueeText,
      @NonNull CardView refreshButton, @NonNull LinearLayout shimmerContainer,
      @NonNull LinearLayout shimmerLoading, @NonNull View shimmerView,
      @NonNull LinearLayout topBar, @NonNull CardView walletAmountCard,
      @NonNull TextView walletAmountText, @NonNull LinearLayout whatsappButton,
      @NonNull TextView withdrawalText) {
    // Nothing else is assigned, so the child views are not reachable through this object, only
    // through the root.
    this.rootView = rootView;
  }

  
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  
  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent view.
    return inflate(inflater, null, false);
  }

  
  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root itself rather than parent; a given
    // parent still supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Attaching is done by hand so bind still receives the layout root; passing true needs a
    // non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  
  /**
   * Returns a binding only when every lookup succeeds; the first missing ID, in the order checked
   * below, is the one reported.
   */
  @NonNull
  public static HomeActivityBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the view that was absent.
    int id;
    // The labelled block is left by break only on a missing view; success returns from inside it,
    // so the code after it runs only on failure.
    missingId: {
      // Each ID is assigned before its lookup so the failure path never has to know which check
      // failed.
      id = R.id.action_buttons_container;
      // findChildViewById returns null when no view below the root has this ID; the generic result
      // is cast to the declared type at assignment, so a view of another class throws
      // ClassCastException instead of breaking out.
      LinearLayout actionButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.app_name_text;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.bell_notifications_button;
      ImageView bellNotificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (bellNotificationsButton == null) {
        break missingId;
      }

      id = R.id.bell_notifications_container;
      FrameLayout bellNotificationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bellNotificationsContainer == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      // Taken as plain View because the include is wrapped by BottomNavBinding rather than used
      // directly.
      View bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }
      // The included view is wrapped by BottomNavBinding.bind, and that binding rather than the
      // raw view is what the constructor receives.
      BottomNavBinding bindingBottomNavigation = BottomNavBinding.bind(bottomNavigation);

      id = R.id.btn_admin_whatsapp;
      LinearLayout btnAdminWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminWhatsapp == null) {
        break missingId;
      }

      id = R.id.btn_deposit;
      LinearLayout btnDeposit = ViewBindings.findChildViewById(rootView, id);
      if (btnDeposit == null) {
        break missingId;
      }

      id = R.id.btn_live_chat;
      LinearLayout btnLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveChat == null) {
        break missingId;
      }

      id = R.id.btn_main_jackpot;
      MaterialCardView btnMainJackpot = ViewBindings.findChildViewById(rootView, id);
      if (btnMainJackpot == null) {
        break missingId;
      }

      id = R.id.btn_main_starline;
      MaterialCardView btnMainStarline = ViewBindings.findChildViewById(rootView, id);
      if (btnMainStarline == null) {
        break missingId;
      }

      id = R.id.btn_raw_data;
      LinearLayout btnRawData = ViewBindings.findChildViewById(rootView, id);
      if (btnRawData == null) {
        break missingId;
      }

      id = R.id.btn_telegram;
      CardView btnTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnTelegram == null) {
        break missingId;
      }

      id = R.id.btn_withdrawal;
      LinearLayout btnWithdrawal = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdrawal == null) {
        break missingId;
      }

      id = R.id.dots_indicator;
      LinearLayout dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      // The drawer is the root itself, not a child, so it needs no lookup and no null check; a
      // root of another class fails here with ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fixed_markets_header;
      LinearLayout fixedMarketsHeader = ViewBindings.findChildViewById(rootView, id);
      if (fixedMarketsHeader == null) {
        break missingId;
      }

      id = R.id.go_to_top_button;
      ImageButton goToTopButton = ViewBindings.findChildViewById(rootView, id);
      if (goToTopButton == null) {
        break missingId;
      }

      id = R.id.image_slider_container;
      CardView imageSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageSliderContainer == null) {
        break missingId;
      }

      id = R.id.image_slider_recycler;
      // Three RecyclerViews are required here and below; each is only located, with no adapter or
      // layout manager set by this class.
      RecyclerView imageSliderRecycler = ViewBindings.findChildViewById(rootView, id);
      if (imageSliderRecycler == null) {
        break missingId;
      }

      id = R.id.live_pulse_dot;
      // Taken as plain View, so any view class with this ID satisfies the lookup.
      View livePulseDot = ViewBindings.findChildViewById(rootView, id);
      if (livePulseDot == null) {
        break missingId;
      }

      id = R.id.main_content_scroll;
      // The scroll view is located like any other child; its depth inside the drawer plays no part
      // in the search.
      NestedScrollView mainContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainContentScroll == null) {
        break missingId;
      }

      id = R.id.main_starline_jackpot_container;
      LinearLayout mainStarlineJackpotContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainStarlineJackpotContainer == null) {
        break missingId;
      }

      id = R.id.market_results_recycler;
      RecyclerView marketResultsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (marketResultsRecycler == null) {
        break missingId;
      }

      id = R.id.markets_recycler_view;
      RecyclerView marketsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (marketsRecyclerView == null) {
        break missingId;
      }

      id = R.id.menu_button;
      FrameLayout menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.menu_icon_container;
      LinearLayout menuIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuIconContainer == null) {
        break missingId;
      }

      id = R.id.menu_line_1;
      // The three menu lines are separate required views; lacking any one of them fails the whole
      // bind.
      View menuLine1 = ViewBindings.findChildViewById(rootView, id);
      if (menuLine1 == null) {
        break missingId;
      }

      id = R.id.menu_line_2;
      View menuLine2 = ViewBindings.findChildViewById(rootView, id);
      if (menuLine2 == null) {
        break missingId;
      }

      id = R.id.menu_line_3;
      View menuLine3 = ViewBindings.findChildViewById(rootView, id);
      if (menuLine3 == null) {
        break missingId;
      }

      id = R.id.nav_view;
      // The navigation view is required like the rest, even though the drawer root was taken
      // without a lookup.
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.news_control_icon;
      ImageView newsControlIcon = ViewBindings.findChildViewById(rootView, id);
      if (newsControlIcon == null) {
        break missingId;
      }

      id = R.id.news_marquee_container;
      LinearLayout newsMarqueeContainer = ViewBindings.findChildViewById(rootView, id);
      if (newsMarqueeContainer == null) {
        break missingId;
      }

      id = R.id.news_marquee_text;
      TextView newsMarqueeText = ViewBindings.findChildViewById(rootView, id);
      if (newsMarqueeText == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      CardView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.shimmer_container;
      LinearLayout shimmerContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerContainer == null) {
        break missingId;
      }

      id = R.id.shimmer_loading;
      LinearLayout shimmerLoading = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoading == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      View shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.wallet_amount_card;
      CardView walletAmountCard = ViewBindings.findChildViewById(rootView, id);
      if (walletAmountCard == null) {
        break missingId;
      }

      id = R.id.wallet_amount_text;
      TextView walletAmountText = ViewBindings.findChildViewById(rootView, id);
      if (walletAmountText == null) {
        break missingId;
      }

      id = R.id.whatsapp_button;
      LinearLayout whatsappButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsappButton == null) {
        break missingId;
      }

      id = R.id.withdrawal_text;
      TextView withdrawalText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawalText == null) {
        break missingId;
      }

      // Reached only once all lookups succeeded; the root is cast again to fit the constructor's
      // DrawerLayout parameter, while drawerLayout fills its own slot with the same object.
      return new HomeActivityBinding((DrawerLayout) rootView, actionButtonsContainer, appBarLayout,
          appNameText, bellNotificationsButton, bellNotificationsContainer,
          bindingBottomNavigation, btnAdminWhatsapp, btnDeposit, btnLiveChat, btnMainJackpot,
          btnMainStarline, btnRawData, btnTelegram, btnWithdrawal, dotsIndicator, drawerLayout,
          fixedMarketsHeader, goToTopButton, imageSliderContainer, imageSliderRecycler,
          livePulseDot, mainContentScroll, mainStarlineJackpotContainer, marketResultsRecycler,
          marketsRecyclerView, menuButton, menuIconContainer, menuLine1, menuLine2, menuLine3,
          navView, newsControlIcon, newsMarqueeContainer, newsMarqueeText, refreshButton,
          shimmerContainer, shimmerLoading, shimmerView, topBar, walletAmountCard, walletAmountText,
          whatsappButton, withdrawalText);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; an ID
    // unknown to these resources would itself throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a null binding, whenever a required view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
