/*
 * Binds CommentReq items to rows that show the author's avatar and nickname, the comment text, two
 * five-star ratings, and up to five replies. Every bind first hides the linearClean block and all
 * reply slots, then shows only what the current comment needs, so recycled rows carry nothing
 * over. Tapping the reply area passes the view, the adapter's type string and the comment to
 * InnerItemOnclickListener. Tapping like posts the comment id to /api/comment/favor and, on code
 * 0, changes the shown like count by one and shows the server message as a toast.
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

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.comment.CommentItemReq;
import com.ixtatec.request.comment.CommentReq;
import com.ixtatec.utools.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 常规评论
 *
 */
public class BaseCommentAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    private List<CommentReq> listItem;

    private InnerItemOnclickListener mListener;

    /**
     * Set once in the constructor and passed unchanged to every itemClick call.
     */
    private String mType;

    public BaseCommentAdapter(Context context, String type, List<CommentReq> listItem, InnerItemOnclickListener listener){

        this.context = context;
        this.listItem = listItem;
        this.mListener = listener;
        this.mType = type;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {

        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not comment ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        
        // Final because the reply and like handlers created below capture this comment and change
        // its favor count.
        final CommentReq comment = listItem.get(position);

        // The first bind looks up every view, including the five-slot arrays, and saves them in
        // the holder; later binds of a recycled row only read the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_base_comment_list, null);
            holder = new ViewHolder();

            holder.imgHead = (RoundedImageView)convertView.findViewById(R.id.imgHead);
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.tvReplyCount = (TextView)convertView.findViewById(R.id.tvReplyCount);
            holder.tvLike = (TextView)convertView.findViewById(R.id.tvLike);
            holder.linearReplyAll = (LinearLayout)convertView.findViewById(R.id.linearReplyAll);
            holder.linearReplyMore = (LinearLayout)convertView.findViewById(R.id.linearReplyMore);
            holder.linearReplyComment = (LinearLayout)convertView.findViewById(R.id.linearReplyComment);
            holder.linearReplyLike = (LinearLayout)convertView.findViewById(R.id.linearReplyLike);
            holder.linearReplyShare = (LinearLayout)convertView.findViewById(R.id.linearReplyShare);

            // The five manner star views are kept in order so that index i is star i+1.
            holder.imgMannerStars = new ImageView[]{
                    (ImageView)convertView.findViewById(R.id.imgMannerStar01),
                    (ImageView)convertView.findViewById(R.id.imgMannerStar02),
                    (ImageView)convertView.findViewById(R.id.imgMannerStar03),
                    (ImageView)convertView.findViewById(R.id.imgMannerStar04),
                    (ImageView)convertView.findViewById(R.id.imgMannerStar05),
            };
            holder.imgQualityStars = new ImageView[]{
                    (ImageView)convertView.findViewById(R.id.imgQualityStar01),
                    (ImageView)convertView.findViewById(R.id.imgQualityStar02),
                    (ImageView)convertView.findViewById(R.id.imgQualityStar03),
                    (ImageView)convertView.findViewById(R.id.imgQualityStar04),
                    (ImageView)convertView.findViewById(R.id.imgQualityStar05),
            };

            // The linearReplys, tvReplyNames and tvReplyContents arrays line up by index: slot i
            // holds the i-th shown reply.
            holder.linearReplys = new LinearLayout[]{
                    (LinearLayout) convertView.findViewById(R.id.linearReply01),
                    (LinearLayout) convertView.findViewById(R.id.linearReply02),
                    (LinearLayout) convertView.findViewById(R.id.linearReply03),
                    (LinearLayout) convertView.findViewById(R.id.linearReply04),
                    (LinearLayout) convertView.findViewById(R.id.linearReply05),
            };

            holder.tvReplyNames = new TextView[]{
                    (TextView) convertView.findViewById(R.id.tvReplyName01),
                    (TextView) convertView.findViewById(R.id.tvReplyName02),
                    (TextView) convertView.findViewById(R.id.tvReplyName03),
                    (TextView) convertView.findViewById(R.id.tvReplyName04),
                    (TextView) convertView.findViewById(R.id.tvReplyName05),
            };
            holder.tvReplyContents = new TextView[]{
                    (TextView) convertView.findViewById(R.id.tvReplyContent01),
                    (TextView) convertView.findViewById(R.id.tvReplyContent02),
                    (TextView) convertView.findViewById(R.id.tvReplyContent03),
                    (TextView) convertView.findViewById(R.id.tvReplyContent04),
                    (TextView) convertView.findViewById(R.id.tvReplyContent05),
            };

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // linearClean is not cached in the holder, so it is looked up again on every bind and is
        // always hidden.
        convertView.findViewById(R.id.linearClean).setVisibility(View.GONE);

        // All five reply slots are hidden before the loop below reveals only as many as this
        // comment has replies.
        for(LinearLayout linearReply: holder.linearReplys){

            linearReply.setVisibility(View.GONE);
        }

        // The avatar URL is DataConstants.IMG_URL with the user's avatar path appended; the
        // placeholder shows until the image loads.
        Picasso.with(context).load(DataConstants.IMG_URL + comment.getUser().getAvatar())
                .placeholder(R.mipmap.touxiang_0)
                .into(holder.imgHead);

        holder.tvName.setText(comment.getUser().getNickname());
        holder.tvContent.setText(comment.getContent());
        // The reply count shows every item, not just the five shown. With 7 replies it reads 7,
        // linearReplyAll and linearReplyMore both appear, and slots 0 to 4 are filled.
        holder.tvReplyCount.setText("" + comment.getItems().size());
        holder.tvLike.setText("" + comment.getFavors_count());
        // With no replies the whole reply area is hidden.
        holder.linearReplyAll.setVisibility(comment.getItems().size() > 0 ? View.VISIBLE : View.GONE);
        holder.linearReplyMore.setVisibility(comment.getItems().size() > 5 ? View.VISIBLE : View.GONE);

        // Every star is set on each bind, so a recycled row keeps no earlier comment's stars. A
        // manner of 3 fills stars 0 to 2 and leaves 3 and 4 hollow.
        for(int i = 0; i < holder.imgMannerStars.length; i++){

            holder.imgMannerStars[i].setImageResource(i < comment.getManner() ? R.mipmap.wujiaoxing2 : R.mipmap.wujiaoxing);
        }

        // The quality stars are set the same way.
        for(int i = 0; i < holder.imgQualityStars.length; i++){

            holder.imgQualityStars[i].setImageResource(i < comment.getQuality() ? R.mipmap.wujiaoxing2 : R.mipmap.wujiaoxing);
        }

        int index = 0;
        for(CommentItemReq commentItemReq: comment.getItems()){
            // Stops after index 4 because only five reply slots exist; going further would run
            // past the arrays.
            if(index > 4){

                break;
            }
            holder.linearReplys[index].setVisibility(View.VISIBLE);
            holder.tvReplyNames[index].setText(commentItemReq.getUser().getNickname());
            holder.tvReplyContents[index].setText(commentItemReq.getContent());

            index++;
        }

        // Rebound on each bind so the reply action reports the comment this row shows now.
        holder.linearReplyComment.setOnClickListener(v -> {

            mListener.itemClick(v, mType, comment);
        });

        holder.linearReplyLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject jsonObject = new JSONObject();

                // The request body is a JSON object holding only the comment id.
                jsonObject.put("id", comment.getId());

                new XHttpClient(true, "/api/comment/favor",
                        jsonObject.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest httpRequest) {

                        // Only code 0 changes the count. Any other code leaves the display as it
                        // was and shows no toast.
                        if (httpRequest.getCode() == 0) {
                            // The server message decides the direction. An exact match with this
                            // string adds one, and any other message on code 0 subtracts one, so 4
                            // becomes 5 or 3.
                            if(httpRequest.getMessage().equals("点赞成功")){

                                comment.setFavors_count(comment.getFavors_count() + 1);
                            }
                            else{
                                comment.setFavors_count(comment.getFavors_count() - 1);
                            }
                            // The new count is written into the CommentReq as well as the view, so
                            // the next bind of this row shows the same number.
                            holder.tvLike.setText("" + comment.getFavors_count());
                            ToastUtil.showShortToastCenter(context, httpRequest.getMessage());
                        }
                    }
                });
            }
        });


        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        mListener = listener;
    }

    public interface InnerItemOnclickListener {
        /**
         * Receives the reply area's view, the adapter's type string and the comment it belongs to.
         */
        void itemClick(View v, String type, CommentReq comment) ;
    }

    public static final class ViewHolder{

        RoundedImageView imgHead;
        TextView tvName;
        TextView tvContent;
        TextView tvReplyCount;
        TextView tvLike;
        LinearLayout linearReplyAll;
        LinearLayout linearReplyMore;
        LinearLayout linearReplyComment;
        LinearLayout linearReplyLike;
        LinearLayout linearReplyShare;
        /**
         * Each array holds five views indexed from 0, filled in getView.
         */
        ImageView[] imgMannerStars;
        ImageView[] imgQualityStars;
        LinearLayout[] linearReplys;
        TextView[] tvReplyNames;
        TextView[] tvReplyContents;

    }
}
