/*
 * Lets the view inspector read six tint properties from an androidx.appcompat.widget.j instance:
 * the tint list and mode for the background, the button and the compound drawables. mapProperties
 * must run first. It registers each property with the mapper through InspectorSupport, keeps the
 * returned IDs in the fields and then sets propertiesMapped. readProperties checks that flag and
 * then reports each getter's current value to the reader under the matching ID.
 */
package app.common;

import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;
import android.view.inspector.PropertyReader;

@InspectionTarget
@InspectionScope
public final class AppCompatTintInspector implements InspectionCompanion<androidx.appcompat.widget.j> {
    public int backgroundTintListId;
    public int backgroundTintModeId;
    public int buttonTintListId;
    public int buttonTintModeId;
    public int compoundDrawableTintListId;
    public int compoundDrawableTintModeId;
    /**
     * Set only at the end of mapProperties, so it is true only once all six IDs have been
     * assigned.
     */
    public boolean propertiesMapped = false;

    @Override // android.view.inspector.InspectionCompanion
    public final void mapProperties(PropertyMapper propertyMapper) {
        this.backgroundTintListId = InspectorSupport.mapBackgroundTintList(propertyMapper);
        this.backgroundTintModeId = InspectorSupport.mapBackgroundTintMode(propertyMapper);
        this.buttonTintListId = InspectorSupport.mapButtonTintList(propertyMapper);
        this.buttonTintModeId = InspectorSupport.mapButtonTintMode(propertyMapper);
        this.compoundDrawableTintListId = InspectorSupport.mapCompoundDrawableTintList(propertyMapper);
        this.compoundDrawableTintModeId = InspectorSupport.mapCompoundDrawableTintMode(propertyMapper);
        this.propertiesMapped = true;
    }

    @Override // android.view.inspector.InspectionCompanion
    public final void readProperties(androidx.appcompat.widget.j widget, PropertyReader propertyReader) {
        androidx.appcompat.widget.j target = widget;
        // Before mapProperties runs, the ID fields still hold their default 0, so reading is
        // refused with whatever notMappedError returns.
        if (!this.propertiesMapped) {
            throw InspectorSupport.notMappedError();
        }
        // Each read pairs an ID with the getter for the same property; mismatching a pair would
        // report a value under the wrong property.
        propertyReader.readObject(this.backgroundTintListId, target.getBackgroundTintList());
        propertyReader.readObject(this.backgroundTintModeId, target.getBackgroundTintMode());
        propertyReader.readObject(this.buttonTintListId, target.getButtonTintList());
        propertyReader.readObject(this.buttonTintModeId, target.getButtonTintMode());
        propertyReader.readObject(this.compoundDrawableTintListId, target.getCompoundDrawableTintList());
        propertyReader.readObject(this.compoundDrawableTintModeId, target.getCompoundDrawableTintMode());
    }
}
