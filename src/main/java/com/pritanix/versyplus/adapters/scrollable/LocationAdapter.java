/*
 * Lists places to choose a location from, shows a tick on rows whose name matches the selected
 * place, and reports every change of selection to a listener. When no place is passed in, the
 * first row to be bound is chosen automatically and reported once. A tap selects the tapped place,
 * or clears the selection if that place is already selected, and then redraws all rows.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.RelativePlaceWrapper;
import com.pritanix.versyplus.fragments.location.SelectLocationFragment;

import io.swagger.client.model.RelativePlace;

import java.util.List;

public class LocationAdapter extends GenericScrollableAdapter<RelativePlaceWrapper, LocationAdapter.RelativePlaceHolder> {
    
    private OnLocationSelectedListener mOnLocationSelectedListener;

    /**
     * True once the automatic first choice is done or is not needed. It starts false only when no
     * selected place is given.
     */
    private boolean initFirstLocation;
    private RelativePlace mSelectedRelativePlace;

    public LocationAdapter(SelectLocationFragment currentFragment, List<RelativePlaceWrapper> locationList,
                           OnLocationSelectedListener onLocationSelectedListener, RelativePlace selectedRelativePlace) {
        super(currentFragment, locationList);

        mOnLocationSelectedListener = onLocationSelectedListener;
        initFirstLocation = (selectedRelativePlace != null);
        mSelectedRelativePlace = selectedRelativePlace;
    }

    @Override
    public RelativePlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_location, null);
        return new RelativePlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(RelativePlaceHolder holder, int position) {
        RelativePlace relativePlace = mList.get(position).getRelativePlace();
        populateLocationList(holder, relativePlace);
    }

    private void populateLocationList(RelativePlaceHolder holder, RelativePlace relativePlace) {
        holder.mName.setText(relativePlace.getPlaceName());
        String address = relativePlace.getPlaceAddress();
        // The address line shows only when both the address and the place id are non-empty.
        // Otherwise it is removed from the layout.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(relativePlace.getId())) {
            holder.mAddress.setVisibility(View.VISIBLE);
            holder.mAddress.setText(address);
        } else {
            holder.mAddress.setVisibility(View.GONE);
        }
        // One-time automatic choice. For example, if the adapter is built with null, the flag
        // starts false, so the first row bound is ticked, stored and reported. After a tap later
        // clears the selection, the flag is still true, so no row is chosen again.
        if (mSelectedRelativePlace == null && !this.initFirstLocation) {
            this.initFirstLocation = true;
            holder.mSelected.setVisibility(View.VISIBLE);
            this.mSelectedRelativePlace = relativePlace;
            if (this.mOnLocationSelectedListener != null) {
                this.mOnLocationSelectedListener.onLocationSelected(relativePlace);
            }
        }
        // The tick is matched by place name, and a null name on either side never matches. Every
        // bind sets the visibility, so recycled rows lose old ticks.
        if (mSelectedRelativePlace != null && mSelectedRelativePlace.getPlaceName() != null &&
                relativePlace.getPlaceName() != null && mSelectedRelativePlace.getPlaceName().equals(relativePlace.getPlaceName())) {
            holder.mSelected.setVisibility(View.VISIBLE);
        } else {
            holder.mSelected.setVisibility(View.GONE);
        }
    }

    public class RelativePlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.name)
        TextView mName;

        @Bind(R.id.address)
        TextView mAddress;

        @Bind(R.id.imageView_selected_tick)
        ImageView mSelected;

        public RelativePlaceHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView before the click listener is attached.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored while the holder has no adapter position, such as during removal.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            RelativePlace relativePlace = mList.get(position).getRelativePlace();

            // The places are compared by their toString text. A match means the selected place was
            // tapped again, so the selection is cleared and the listener receives null.
            if(mSelectedRelativePlace != null && relativePlace != null &&
                    mSelectedRelativePlace.toString().equals(relativePlace.toString())) {
                mSelectedRelativePlace = null;
            }
            else {
                mSelectedRelativePlace = mList.get(getAdapterPosition()).getRelativePlace();
            }
            mOnLocationSelectedListener.onLocationSelected(mSelectedRelativePlace);
            // Every row is redrawn so the old tick disappears and the new one appears.
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the newly selected place, or null when a tap clears the selection.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(RelativePlace relativePlace);
    }
}
