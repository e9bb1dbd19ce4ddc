/*
 * Adapts one category's default news list into list rows for a card-style home screen. setDataList
 * must supply the PartDTO before the adapter is used, because getCount, getItem, getView and
 * getList all read part directly. Each row shows the title, the creation time, an optional
 * thumbnail, a pin marker and audio/video icons. The title is greyed when the article counts as
 * read in either the news status or PartListDBHelper. Page-selection callbacks from the pager
 * listener are forwarded to the IRefreshCurrentIndex set by the caller.
 */
package com.jh.news.v4;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.common.utils.DateUtils;
import com.jh.news.R;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnNewsPhotosDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeCardDataAdapter extends BaseAdapter implements TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected,
        ViewPagerAdapter.ILoadProNextPartInfo {

    private Context context;
    // 浏览人数
    private String numberperson;
    private ImageLoader imageLoader;
    /**
     * Any image with an empty address or a failed load shows the same placeholder, and loaded
     * images are cached on disk.
     */
    private DisplayImageOptions options;
    // 分类项数据
    private PartDTO part;
    private TurnViewPager pager;

    public HomeCardDataAdapter(Context context, Handler handler) {
        super();
        this.context = context;
        numberperson = context.getString(R.string.persontohaveseenorread);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_u7_normal)
                .showImageOnFail(R.drawable.placeholder_u7_normal).cacheOnDisc().build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return part.getDefaultNews().size();
    }

    @Override
    public Object getItem(int position) {
        return part.getDefaultNews().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TurnViewPager getPager() {
        return pager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout params come from the list rather
            // than the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.card_list_item, null);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_Browse = (TextView)convertView.findViewById(R.id.tv_Browse);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.tv_icon);
            holder.ontop = (ImageView)convertView.findViewById(R.id.ontop);
            holder.imgAudio = (ImageView)convertView.findViewById(R.id.imgAudio);
            holder.imgVideo = (ImageView)convertView.findViewById(R.id.imgVideo);
            // The holder is stored on the view so recycled rows skip findViewById. For the same
            // reason, every branch below sets visibility explicitly, so no state from a previous
            // row carries over.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ReturnNewsDTO news = part.getDefaultNews().get(position);
        ReturnNewsPhotosDTO photos = news.getPhotos();
        // 文章题目
        holder.tv_title.setText(news.getTitle());
        // 浏览人数
        holder.tv_Browse.setText(news.getViewCount() + numberperson);
        holder.tv_Browse.setVisibility(View.GONE);
        // 创建时间
        holder.tv_time.setText(DateUtils.setCommentReplyTime(news.getCreatedDate()));
        // 缩略图
        if (photos != null) {
            holder.iv_icon.setVisibility(View.VISIBLE);
            String imageUrl = null;
            try {
                // The thumbnail URL is rebuilt from the photo address. The part after '=' becomes
                // imgURL, the directory before the first piece's last '/' becomes the base, and
                // the screen width is added. For example, p/q/Show?u=f.jpg on a 720-pixel-wide
                // screen gives p/q/GetImageThumbnail?imgURL=f.jpg&width=720.
                String photoAddress[] = photos.getPhotoAdress().split("=");
                String sub = photoAddress[0].substring(0, photoAddress[0].lastIndexOf("/"));
                imageUrl = sub + "/GetImageThumbnail?imgURL=" + photoAddress[1] + "&width="
                        + CellphonePropertiesUtils.getScreenPix(context).widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null URL is passed as an empty string, so the loader shows the empty-URI
            // placeholder and the row does not keep an earlier row's image.
            imageLoader.displayImage(imageUrl == null ? "" : imageUrl, holder.iv_icon, options);
        } else {
            holder.iv_icon.setVisibility(View.GONE);
        }
        // 置顶
        if (news.getOnTop() == 1) {
            holder.ontop.setVisibility(View.VISIBLE);
        } else {
            holder.ontop.setVisibility(View.GONE);
        }
        // 已读未读
        if (news.getStatus() == 4 || PartListDBHelper.getInstance().getNewsModifyType(news.getNewsId()) == 4) {
            holder.tv_title.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.tv_title.setTextColor(Color.parseColor("#333333"));
        }
        int publishMethod = news.getPublishMethod();
        // Code 1 shows only the audio icon, 2 only the video icon, 4 both, and any other value
        // neither.
        if (publishMethod == 1) {
            holder.imgAudio.setVisibility(View.VISIBLE);
            holder.imgVideo.setVisibility(View.GONE);
        } else if (publishMethod == 2) {
            holder.imgVideo.setVisibility(View.VISIBLE);
            holder.imgAudio.setVisibility(View.GONE);
        } else if (publishMethod == 4) {
            holder.imgAudio.setVisibility(View.VISIBLE);
            holder.imgVideo.setVisibility(View.VISIBLE);
        } else {
            holder.imgAudio.setVisibility(View.GONE);
            holder.imgVideo.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView ontop;
        ImageView iv_icon;
        TextView tv_Browse;
        TextView tv_title;
        TextView tv_time;
        ImageView imgVideo, imgAudio;
    }

    /**
     * The PartDTO is held by reference, not copied, and this does not call notifyDataSetChanged,
     * so the caller must refresh the list itself.
     */
    public void setDataList(PartDTO part) {
        this.part = part;
    }

    public PartDTO getDataList() {
        return part;
    }

    @Override
    public <T> void doTask(List<T> list, int position) {
        // Only the page position is passed on; the list argument is ignored. If no listener has
        // been set, the call does nothing.
        if (refreshCurrent != null) {
            refreshCurrent.refreshCurrent(position);
        }
    }

    /**
     * 刷新第pageIndex的数据
     *
     **/
    public static interface IRefreshCurrentIndex {
        /**
         * 刷新第pageIndex的数据
         */
        void refreshCurrent(int pageIndex);
    }

    private IRefreshCurrentIndex refreshCurrent;

    public IRefreshCurrentIndex getRefreshCurrent() {
        return refreshCurrent;
    }

    public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
        this.refreshCurrent = refreshCurrent;
    }

    @Override
    public void loadPart(int index, View loadingView) {

    }

    public List<ReturnNewsDTO> getList() {
        return part.getDefaultNews();
    }
}
