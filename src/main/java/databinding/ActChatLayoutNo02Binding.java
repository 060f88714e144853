/*
 * The binding of an empty layout. It only hands the root to ViewDataBinding with zero observed
 * fields, and each of its hooks is a no-op, so binding it does nothing beyond holding the root.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Data binding of layout/act_chat_layout_no02.xml (no variables, no views). */
public class ActChatLayoutNo02Binding extends ViewDataBinding {
    public ActChatLayoutNo02Binding(DataBindingComponent component, View root) {
        // No fields are observed, so onFieldChange is never given one to handle.
        super(component, root, 0);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
