/*
 * Drives the item_shop views from four inputs: the item supplies an image and name, the selection
 * flag switches which of two views is shown, the price is formatted into a text view, and the
 * image URL loads a rounded image. Each setter ORs its own bit into a lock-guarded flag word (item
 * 0x1, image URL 0x2, selected 0x4, price 0x8), notifies observers and schedules a rebind;
 * invalidateAll sets 0x10. executeBindings runs only the blocks whose mask shares a bit with the
 * snapshot, and every mask includes 0x10, so a full refresh touches all bound views.
 */
package com.zendabex.student.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zendabex.student.R;

import app.view.binding.ImageBindingAdapter;

public class ItemShopBindingImpl extends ItemShopBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the price container is found by resource id; it lands in slot 7 of the bindings
        // array.
        sViewsWithIds.put(R.id.itemPriceView, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout2;
    @NonNull
    private final com.makeramen.roundedimageview.RoundedImageView itemImage;
    @NonNull
    private final android.widget.TextView titleView2;
    @NonNull
    private final android.widget.TextView priceView2;

    public ItemShopBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: 0 is the constraint root, 1 to 6 the tagged views, 7 the id-mapped
        // container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemShopBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: slot 2 becomes imageView, 6 titleView, 3 priceView and 7 rootLayout,
        // while slots 0, 1, 4 and 5 become the private fields below.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            );
        // Each tagged view has its lookup tag cleared once it is held in a field.
        this.imageView.setTag(null);
        this.titleView.setTag(null);
        this.priceView.setTag(null);
        this.rootLayout2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.itemImage = (com.makeramen.roundedimageview.RoundedImageView) bindings[1];
        this.itemImage.setTag(null);
        this.titleView2 = (android.widget.TextView) bindings[4];
        this.titleView2.setTag(null);
        this.priceView2 = (android.widget.TextView) bindings[5];
        this.priceView2.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with the full-refresh bit, so the first pass
        // runs every binding block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
            // Ids: 4 item, 8 image URL, 3 selected, 6 price; anything else returns false so the
            // caller can tell the variable does not belong to this layout.
            if (4 == variableId) {
                setItem((com.tallaria.student.model.PackItem) variable);
            }
            else if (8 == variableId) {
                setImageUrl((java.lang.String) variable);
            }
            else if (3 == variableId) {
                setSelected((java.lang.Boolean) variable);
            }
            else if (6 == variableId) {
                setPrice((java.lang.Integer) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setSelected(@Nullable java.lang.Boolean Selected) {
        this.selected = Selected;
        synchronized(this) {
            // Bit 0x4 is checked only by the 0x14 masks, so a selection change recomputes and
            // applies the two visibilities and nothing else.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.tallaria.student.model.PackItem Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setPrice(@Nullable java.lang.Integer Price) {
        this.price = Price;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setImageUrl(@Nullable java.lang.String ImageUrl) {
        this.imageUrl = ImageUrl;
        synchronized(this) {
            // Bit 0x2 is checked only by mask 0x12, so changing the URL reloads the rounded image
            // and leaves the other views alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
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
            // Snapshot then clear under the lock, so changes made during this pass schedule
            // another one.
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        com.tallaria.student.model.PackItem item = this.item;
        java.lang.String itemImage = null;
        java.lang.String imageUrl = this.imageUrl;
        java.lang.Boolean selected = this.selected;
        int titleViewVisibility = 0;
        int priceView2Visibility = 0;
        java.lang.String formattedPrice = null;
        java.lang.Integer price = this.price;

        // Mask 0x11: the item bit or a full refresh. A null item leaves image and name null, which
        // are still passed to the views below.
        if ((dirtyFlags & 0x11L) != 0) {



                if (item != null) {
                    // read item.image
                    itemImage = item.getImage();
                    // read item.name
                    itemName = item.getName();
                }
        }

        // Mask 0x14: the selected bit or a full refresh. safeUnbox turns a null Boolean into
        // false, so an unset selection acts as unselected; the two visibilities computed here are
        // always opposite, e.g. true hides titleView and shows priceView2, false does the reverse.
        if ((dirtyFlags & 0x14L) != 0) {



                // read safeUnbox(selected)
                boolean selectedBoolean = androidx.databinding.ViewDataBinding.safeUnbox(selected);
            if((dirtyFlags & 0x14L) != 0) {
                if(selectedBoolean) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }


                // read safeUnbox(selected) ? View.GONE : View.VISIBLE
                titleViewVisibility = ((selectedBoolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read safeUnbox(selected) ? View.VISIBLE : View.GONE
                priceView2Visibility = ((selectedBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Mask 0x18: price or full refresh. The price is passed as the single format argument to
        // the format_number string resource, resolved through titleView2's resources.
        if ((dirtyFlags & 0x18L) != 0) {

                // read @string/format_number
                formattedPrice = titleView2.getResources().getString(R.string.format_number, price);
        }
        // Example: after only setPrice the snapshot is 0x8, so 0x8 & 0x11, 0x8 & 0x14 and 0x8 &
        // 0x12 are all zero and only the last block, mask 0x18, updates a view.
        if ((dirtyFlags & 0x11L) != 0) {

            ImageBindingAdapter.loadImage(this.imageView, itemImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceView, itemName);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            this.titleView.setVisibility(titleViewVisibility);
            this.priceView2.setVisibility(priceView2Visibility);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // Targets the rounded image view from slot 1, which is separate from imageView, the
            // view that receives the item's own image above.
            ImageBindingAdapter.loadRoundedImage(this.itemImage, imageUrl);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView2, formattedPrice);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
