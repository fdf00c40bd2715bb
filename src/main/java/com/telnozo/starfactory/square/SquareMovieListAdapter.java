/*
 * Binds movie entries to rows showing a poster, title, category, play count, duration in minutes
 * and a paid-or-free badge, and opens a movie detail screen when a row is tapped. The list comes
 * from the constructor and is replaced by setData or extended by setMoreData, each followed by a
 * refresh of the attached view. getView reuses rows through a holder stored in the row tag.
 * renderLeftView writes the entry into that holder and tags the clickable layout with the entry,
 * so one shared listener can tell which movie was tapped.
 */
package com.telnozo.starfactory.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.pesonalmovie.MovieListModel;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SquareMovieListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<MovieListModel.Model.Entry> entries;

    public SquareMovieListAdapter(Context mContext, List<MovieListModel.Model.Entry> entries) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.entries = entries;
    }

    /**
     * Appends into the list the adapter already holds, which is the one given to the constructor
     * or to setData; null or empty input is ignored and triggers no refresh.
     */
    public void setMoreData(List<MovieListModel.Model.Entry> entries){
        if (null != entries  && entries.size() > 0){
            this.entries.addAll(entries);
            notifyDataSetChanged();
        }
    }

    public void setData(List<MovieListModel.Model.Entry> entries){
        // Unlike setMoreData this accepts null or empty lists; with null, getCount returns zero.
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == entries?0:entries.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // 显示item
        MovieListModel.Model.Entry entry = entries.get(i);
        SquareMovieListHolder movielistHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_movie_list1, null);
            movielistHolder = new SquareMovieListHolder();
            movielistHolder.tv_statu = (TextView) view.findViewById(R.id.tv_statu);
            movielistHolder.tv_people_number = (TextView) view.findViewById(R.id.tv_people_number);
            movielistHolder.tv_movie_name = (TextView) view.findViewById(R.id.tv_movie_name);
            movielistHolder.tv_movie_category = (TextView) view.findViewById(R.id.tv_movie_category);
            movielistHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            movielistHolder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            movielistHolder.tv_movie_during = (TextView) view.findViewById(R.id.tv_movie_during);
            view.setTag(movielistHolder);
        } else {
            movielistHolder = (SquareMovieListHolder) view.getTag();
        }
        renderLeftView(entry, movielistHolder);
        return view;
    }

    /**
     * Shared by every row: the entry travels in the tag of the tapped layout, which renderLeftView
     * sets, so no listener is allocated per row; views that are not a RelativeLayout are ignored.
     */
    private View.OnClickListener movieClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof RelativeLayout) {
                MovieListModel.Model.Entry entry = (MovieListModel.Model.Entry) v.getTag();
                JumpMethod.jumpToMovieDetailDetail(mContext, entry);
            }
        }
    };


    private void renderLeftView(MovieListModel.Model.Entry entry, SquareMovieListHolder movieListHolder) {
        // The tag is rewritten on every bind because rows are recycled; without it a reused row
        // would open the movie it showed earlier.
        movieListHolder.rl_item.setTag(entry);
        movieListHolder.rl_item.setOnClickListener(movieClicklistener);
        ImageLoader.getInstance().displayImage(entry.image, movieListHolder.iv_icon, Options.getMovieListOption());
        movieListHolder.tv_movie_name.setText(entry.title);
        movieListHolder.tv_movie_category.setText(entry.category);
        movieListHolder.tv_people_number.setText(entry.playCount + mContext.getString(R.string.st_hmm_text4120));
        // playDuration is handed to the minutes converter, and a minutes suffix is appended to the
        // result.
        movieListHolder.tv_movie_during.setText(TextUtils.getMinutesFromSeconds(entry.playDuration) + "分钟");

        // Only a price of exactly "0" or the empty string counts as free; "9.9" counts as paid,
        // and so does a null price, since neither equals check matches null.
        boolean isMoneyMovie = !("0".equals(entry.price) || "".equals(entry.price));
        if (isMoneyMovie) {
            movieListHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text56_1));
            movieListHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_jiaoyiqi);
        } else {
            movieListHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text56_2));
            movieListHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_faxingqi);
        }
    }

    static class SquareMovieListHolder {
        TextView tv_statu;
        TextView tv_people_number;
        TextView tv_movie_name;//影片名称
        TextView tv_movie_category;//影片类别
        ImageView iv_icon;//图片的资源的
        RelativeLayout rl_item;//点击的事件
        TextView tv_movie_during;
    }

}
