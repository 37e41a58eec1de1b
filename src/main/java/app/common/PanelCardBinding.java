/*
 * Binds the item_panel_card layout, whose root must be a SquareCardView. The inflate methods
 * create the view and pass it to bind, which requires panel_icon and panel_title before it builds
 * the binding. A missing ID throws a NullPointerException that names the resource, and the root
 * card is the only view stored.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evveza.proplus.R;
import com.evveza.proplus.SquareCardView;

public final class PanelCardBinding implements ViewBinding {

  public final SquareCardView rootView;

  private PanelCardBinding(
      @NonNull SquareCardView rootView,
      @NonNull ImageView panelIcon,
      @NonNull TextView panelTitle) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootCard();
  }

  @NonNull
  public SquareCardView getRootCard() {
    return rootView;
  }

  @NonNull
  public static PanelCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the code below; a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_panel_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so a missing panel_title leaves id at R.id.panel_title for
      // the message.
      id = R.id.panel_icon;
      ImageView panelIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (panelIcon == null) {
        break missingId;
      }

      id = R.id.panel_title;
      TextView panelTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (panelTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a SquareCardView.
      return new PanelCardBinding((SquareCardView) rootView, panelIcon, panelTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
