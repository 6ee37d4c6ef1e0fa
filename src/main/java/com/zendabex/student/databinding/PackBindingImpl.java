/*
 * Implements PackBinding by pushing the list model into listView through
 * ListBindingAdapter.setList. setList stores the model, raises flag 0x1 and requests a rebind,
 * while invalidateAll sets flag 0x2. executeBindings takes and clears the flags under the lock and
 * calls the adapter when either flag is set.
 */
package com.zendabex.student.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.list.ListModel;
import app.view.binding.ListBindingAdapter;

public class PackBindingImpl extends PackBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public PackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private PackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // listView carries a binding tag because its list is bound; clearing it removes that
        // marker.
        this.listView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, so any pending 0x1 is replaced. That is harmless, because
                // 0x2 alone still makes executeBindings apply the list.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the binding variable id of mList
        if (1 == variableId) {
            setList((ListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setList(@Nullable ListModel List) {
        this.mList = List;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ListModel list = mList;
        // Mask 0x3 covers both bits. After setList alone the flags are 0x1, and 0x1 & 0x3 is
        // nonzero, so the adapter runs; it runs even when the list is null.
        if ((dirtyFlags & 0x3L) != 0) {
            ListBindingAdapter.setList(this.listView, list);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): list
        flag 1 (0x2L): null
    flag mapping end*/
}
