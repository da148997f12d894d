/*
 * Shows devices in rows of up to five slots, where each element of the outer list is one row. Each
 * RoomDeviceReq in a row fills the next slot with its title and its icon, which Glide loads from
 * DataConstants.IMG_URL plus the device path. Slots past the group's size are hidden, their text
 * is cleared and their image requests are cleared. This keeps a recycled row from showing devices
 * of another group.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.request.apartment.RoomDeviceReq;

import java.util.List;

public class ApartmentRoomDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each inner list is one row and must hold no more than five devices, since slots are indexed
     * directly from 0 to 4.
     */
    private List<List<RoomDeviceReq>> listItem;

    public ApartmentRoomDeviceAdapter(Context context, List<List<RoomDeviceReq>> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // This counts rows, not devices; for example, groups of 5, 5 and 2 devices give 3 rows.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        List<RoomDeviceReq> listDevice = listItem.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_device_list, null);
            holder = new ViewHolder();
            // Three parallel arrays are indexed by slot: linearDevices[i] is the container,
            // imgLogos[i] the icon and tvNames[i] the title of the same device.
            holder.linearDevices = new LinearLayout[5];
            holder.linearDevices[0] = (LinearLayout) convertView.findViewById(R.id.linearDevice01);
            holder.linearDevices[1] = (LinearLayout) convertView.findViewById(R.id.linearDevice02);
            holder.linearDevices[2] = (LinearLayout) convertView.findViewById(R.id.linearDevice03);
            holder.linearDevices[3] = (LinearLayout) convertView.findViewById(R.id.linearDevice04);
            holder.linearDevices[4] = (LinearLayout) convertView.findViewById(R.id.linearDevice05);

            holder.imgLogos = new ImageView[5];
            holder.imgLogos[0] = (ImageView) convertView.findViewById(R.id.imgLogo01);
            holder.imgLogos[1] = (ImageView) convertView.findViewById(R.id.imgLogo02);
            holder.imgLogos[2] = (ImageView) convertView.findViewById(R.id.imgLogo03);
            holder.imgLogos[3] = (ImageView) convertView.findViewById(R.id.imgLogo04);
            holder.imgLogos[4] = (ImageView) convertView.findViewById(R.id.imgLogo05);

            holder.tvNames = new TextView[5];
            holder.tvNames[0] = (TextView) convertView.findViewById(R.id.tvName01);
            holder.tvNames[1] = (TextView) convertView.findViewById(R.id.tvName02);
            holder.tvNames[2] = (TextView) convertView.findViewById(R.id.tvName03);
            holder.tvNames[3] = (TextView) convertView.findViewById(R.id.tvName04);
            holder.tvNames[4] = (TextView) convertView.findViewById(R.id.tvName05);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // i counts the filled slots and carries over into the clearing loop. For example, a group
        // of 2 fills slots 0 and 1, and the loop then empties slots 2, 3 and 4.
        int i = 0;
        for (RoomDeviceReq device : listDevice) {
            Glide.with(context).load(DataConstants.IMG_URL + device.getPath()).into(holder.imgLogos[i]);
            // A slot is made visible as it is filled; unfilled slots are hidden below.
            holder.linearDevices[i].setVisibility(View.VISIBLE);
            holder.tvNames[i].setText(device.getTitle());
            i++;
        }
        // Slots left over from a longer group shown before in this row are hidden and cleared.
        for (; i < 5; i++) {
            holder.linearDevices[i].setVisibility(View.GONE);
            // Clearing cancels any pending load on that slot's ImageView, so a request started for
            // an earlier group cannot finish into a hidden slot.
            Glide.with(context).clear(holder.imgLogos[i]);
            holder.tvNames[i].setText("");
        }

        return convertView;
    }

    public static final class ViewHolder {
        LinearLayout[] linearDevices;
        ImageView[] imgLogos;
        TextView[] tvNames;
    }
}
