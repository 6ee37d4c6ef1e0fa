/*
 * Builds a FeedbackBinding from an inflated activity_feedback view tree, with no bound variables.
 * The constructor has mapBindings fill a 13-slot array, casts twelve slots into the superclass
 * fields and keeps slot 0 as the root layout. The dirty flags start as all ones and the
 * constructor's invalidateAll sets them to the single invalidate bit. executeBindings clears them
 * and has nothing to write to the views.
 */
package com.zendabex.student.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendabex.student.R;

public class FeedbackBindingImpl extends FeedbackBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the twelve ids slots 1 to 12 in the array; slot 0 is kept for the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.typeLabel, 1);
        sViewsWithIds.put(R.id.typeGroupView, 2);
        sViewsWithIds.put(R.id.type1, 3);
        sViewsWithIds.put(R.id.type2, 4);
        sViewsWithIds.put(R.id.type3, 5);
        sViewsWithIds.put(R.id.type4, 6);
        sViewsWithIds.put(R.id.descLabel, 7);
        sViewsWithIds.put(R.id.descInputView, 8);
        sViewsWithIds.put(R.id.descLimitTextView, 9);
        sViewsWithIds.put(R.id.imagesLabel, 10);
        sViewsWithIds.put(R.id.imagesListView, 11);
        sViewsWithIds.put(R.id.btnSubmit, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FeedbackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: the root plus the twelve id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FeedbackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match its slot's view type: btnSubmit at slot 12 is an AppCompatTextView
        // and imagesListView at slot 11 a RecyclerView. A mismatch throws ClassCastException while
        // the binding is built.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (android.widget.EditText) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioGroup) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root layout.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with bit 0x1 and schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Every id is reported as set, though none is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags to 0 is what makes hasPendingBindings return false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
