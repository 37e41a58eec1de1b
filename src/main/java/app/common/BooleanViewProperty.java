/*
 * Reads and writes a Boolean on a view through ViewProperties.FlagAccess, and decides whether a
 * value changed.
 */
package app.common;

import android.view.View;

/** Property handler for {@code Boolean} values. */
class BooleanViewProperty extends ViewProperties.Property<Boolean> {
  public BooleanViewProperty(int id, Class<Boolean> type, int stability) {
    super(id, type, stability);
  }

  @Override
  public final Boolean getValue(View view) {
    return ViewProperties.FlagAccess.read(view);
  }

  @Override
  public final void setValue(View view, Boolean value) {
    ViewProperties.FlagAccess.write(view, value);
  }

  @Override
  public final boolean isChanged(Boolean before, Boolean after) {
    // Null counts as false, so null to FALSE is no change while null to TRUE is a change.
    return !((before != null && before.booleanValue()) == (after != null && after.booleanValue()));
  }
}
