/*
 * Supplies rows for a list of messages, showing a name and HTML content whose embedded images are
 * downloaded in the background. For each image, Html.fromHtml calls the ImageGetter, which returns
 * a LevelListDrawable showing a launcher-icon placeholder and starts a thread that opens and
 * decodes the image URL. That thread posts a LoadedImage to handler, which switches the drawable
 * to the bitmap level and sets the text again so the TextView lays out the new size.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.message.MessageReq;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    private List<MessageReq> listItem;
    private Context context;


    public MessageAdapter(Context context, List<MessageReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem ==null ? 0: listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the adapter. That thread must be the UI thread for the view updates in
     * handleMessage to be allowed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 接收返回图片的消息，动态刷新图片
            LoadedImage loaded = (LoadedImage) msg.obj;
            Bitmap bitmap = loaded.bitmap;
            // The image could not be decoded; keep the placeholder
            if (bitmap == null) {
                return;
            }
            BitmapDrawable bd = new BitmapDrawable(null, bitmap);
            loaded.drawable.addLevel(1, 1, bd);
            // The bounds become the bitmap's pixel size, replacing the 200 by 200 placeholder
            // bounds, so a 640 by 480 image is laid out at 640 by 480 pixels.
            loaded.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Level 1 selects the range registered just above, so the drawable now draws the
            // downloaded bitmap instead of the level-0 placeholder.
            loaded.drawable.setLevel(1);
            // 重新设置文本以刷新显示的图片
            CharSequence t = loaded.tvContent.getText();
            loaded.tvContent.setText(t);
            loaded.tvContent.invalidate();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        final MessageReq message =listItem.get(position);

        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
            viewHolder=new MessageAdapter.ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MessageAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(message.getName());
        viewHolder.tvContent.setText(message.getContent());
        // An effectively final copy of the holder, so the lambda on the download thread can
        // capture it.
        ViewHolder finalViewHolder = viewHolder;
        // FROM_HTML_MODE_COMPACT separates block-level elements with single line breaks; the final
        // null means no custom tag handler.
        viewHolder.tvContent.setText(Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_COMPACT, new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // getDrawable must return at once. The download therefore runs on a new thread,
                // and the drawable is returned immediately with placeholder bounds. Each image has
                // its own drawable: level 0 holds the placeholder and level 1 the downloaded bitmap.
                LevelListDrawable drawable = new LevelListDrawable();
                // 1、先设置占位图片，保证位置匹配
                drawable.addLevel(0, 0, context.getResources().getDrawable(R.mipmap.ic_launcher));
                // Reserves 200 by 200 pixels for the image before it arrives; a drawable with no
                // bounds set would draw at zero size.
                drawable.setBounds(0, 0, 200, 200);
                new Thread(() -> {
                    try {
                        // 2、在子线程请求图片
                        URL url = new URL(source);
                        InputStream inputStream = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // 3、发送消息
                        Message msg = handler.obtainMessage();

                        LoadedImage loaded = new LoadedImage();
                        loaded.bitmap = bitmap;
                        loaded.drawable = drawable;
                        loaded.tvContent = finalViewHolder.tvContent;
                        msg.obj = loaded;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();

                return drawable;
            }
        }, null));

        return convertView;
    }

    /**
     * Carries the decoded bitmap, its image's drawable and its target TextView from the worker
     * thread to the handler.
     */
    class LoadedImage {
        Bitmap bitmap;
        LevelListDrawable drawable;
        TextView tvContent;
    }

    @Override
    public void onClick(View v) {
        mListener.itemClick(v);
    }

    public static  final class ViewHolder {
        TextView tvName;
        TextView tvContent;
    }

    private InnerItemOnclickListener mListener;
    /**
     * 设置子条目点击监听的方法
     * @param listener
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    /**
     *
     * 自定义一个点击子条目View时的内部接口
     *
     */
    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }
}
