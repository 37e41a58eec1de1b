package app.common;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evveza.proplus.R;

/**
 * Binds the bottom_nav layout, which screens include. Only the root bar is kept; the five items are
 * looked up just to confirm they exist.
 */
public final class BottomNavBinding implements ViewBinding {

  public final LinearLayout rootView;

  private BottomNavBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout navChart,
      @NonNull LinearLayout navFund,
      @NonNull LinearLayout navHome,
      @NonNull LinearLayout navMyBid,
      @NonNull LinearLayout navPassbook) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that view, so the exception names the first
    // absent item.
    missingId: {
      id = R.id.nav_chart;
      LinearLayout navChart = ViewBindings.findChildViewById(rootView, id);
      if (navChart == null) {
        break missingId;
      }

      id = R.id.nav_fund;
      LinearLayout navFund = ViewBindings.findChildViewById(rootView, id);
      if (navFund == null) {
        break missingId;
      }

      id = R.id.nav_home;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.nav_my_bid;
      LinearLayout navMyBid = ViewBindings.findChildViewById(rootView, id);
      if (navMyBid == null) {
        break missingId;
      }

      id = R.id.nav_passbook;
      LinearLayout navPassbook = ViewBindings.findChildViewById(rootView, id);
      if (navPassbook == null) {
        break missingId;
      }

      // The included layout's root is a LinearLayout; any other root throws ClassCastException.
      return new BottomNavBinding((LinearLayout) rootView, navChart, navFund, navHome, navMyBid,
          navPassbook);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
