/*
 * Holds a list of keyframe specifications and prints them as one keyFrames block.
 */
package app.common;

import androidx.constraintlayout.core.dsl.Keys;
import java.util.ArrayList;

public class KeyFrameSet {
  public final ArrayList<Keys> keyFrames = new ArrayList<>();

  @Override
  public final String toString() {
    StringBuilder result = new StringBuilder();
    // An empty list prints nothing, not an empty block.
    if (!keyFrames.isEmpty()) {
      result.append("keyFrames:{\n");
      for (Keys frame : keyFrames) {
        result.append(frame.toString());
      }
      result.append("},\n");
    }
    return result.toString();
  }

}
