/*
 * Lists the files of one directory as a two-column staggered grid of cards. onActivityCreated
 * reads "dir" and "kind" from the fragment arguments, creates items, and then calls loadFiles,
 * which appends one LocalEntry per file in FileNameComparator order. It then builds a
 * LocalItemAdapter over that same list, using the screen width and kind. Listeners set through
 * setListener and setSecondListener reach the adapter only when onActivityCreated runs, so they
 * have to be set before that. When kind is not 1, its value is also posted on the default
 * EventBus.
 */
package com.ixsatec.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsatec.R;
import com.ixsatec.activity.Index;

import app.files.FileNameComparator;
import app.galdarex.LocalItemAdapter;
import app.galdarex.entry.LocalEntry;
import util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class LocalFragment extends Fragment implements LocalItemAdapter.OnItemActionListener{

    /**
     * Default path only; onActivityCreated replaces it with the "dir" argument.
     */
    public String directory= Index.getFilesRoot()+"//valrivel/";
    /**
     * Replaced by the "kind" argument and passed to the adapter. A missing "kind" reads as 0,
     * which is not 1, so it gets posted.
     */
    public int kind=1;
    public File[] files;

    /**
     * The adapter shows this list directly, so loadFiles must fill it before the adapter is built.
     */
    public ArrayList<LocalEntry> items;
    /**
     * Given to the adapter as its item click listener, while secondListener becomes its image
     * click listener.
     */
    public LocalItemAdapter.OnItemActionListener listener=null;
    public LocalItemAdapter.OnItemActionListener secondListener=null;

    /**
     * Shows the clicked position as a short toast, for example "3". The url is not used.
     */
    @Override
    public void onItemAction(View v, int position, String url) {
        Toast.makeText(getContext(), position+"", Toast.LENGTH_SHORT).show();
    }

    public void setListener(LocalItemAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds one LocalEntry per file to items, so items must already exist. The list is never
     * cleared, so a second call adds every file again.
     */
    public File[] loadFiles(){
        File dir = new File(directory);
        // A missing directory yields an empty array, so no entries are added.
        if(dir.exists()){
            this.files=dir.listFiles();

            // listFiles may return null, and an array of one or zero entries needs no sort.
            if (files != null &&files.length>1) {
                Arrays.sort(files, new FileNameComparator(this));
            }
        }else{
            this.files=new File[0];
        }
        // listFiles returns null when the path is not a readable directory. Turning that into an
        // empty array makes the loop below run zero times.
        if(this.files==null){
            this.files=new File[0];
        }
        for(int i=0;i<files.length;i++){


            String time=ImageLoader.formatTime(files[i].lastModified());

            String fileName=files[i].getName();

            // The path is plain concatenation, so directory must end with a separator: "/a/b/"
            // plus "x.png" gives "/a/b/x.png".
            String filePath=directory+fileName;

            LocalEntry item=new LocalEntry(time,filePath,fileName);
            items.add(item);

        }
        return files;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle=this.getArguments();
        // getArguments must be non-null here. A missing "dir" key leaves directory null.
        directory=bundle.getString("dir");
        kind=bundle.getInt("kind");

        if(kind!=1)
            EventBus.getDefault().post(kind);

            // Created before loadFiles because loadFiles only appends to it.
            items=new ArrayList<>();
        loadFiles();

        // The view is non-null here because onCreateView has already inflated fragment_local.
        View view=getView();
        ImageView shareImg=view.findViewById(R.id.local_sharegx);
        shareImg.setVisibility(View.GONE);

        RecyclerView rv=view.findViewById(R.id.local_rv);
        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(2,	StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // GAP_HANDLING_NONE stops the manager from moving items between the two columns to close
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setItemAnimator(new DefaultItemAnimator());

        WindowManager   manager =   getActivity().getWindowManager();
        Display display =   manager.getDefaultDisplay();
        // Width in pixels, which the adapter uses to size its items.
        int w = display.getWidth();
        LocalItemAdapter adapter=new LocalItemAdapter(items,getContext(),w,kind);
        rv.setAdapter(adapter);
        // Each item gets 10 px on every side, so neighbouring items end up 20 px apart.
        rv.addItemDecoration(new SpacingItemDecoration(10));
        adapter.setImageClickListener(secondListener);
        adapter.setItemClickListener(listener);
    }

    public void setSecondListener(LocalItemAdapter.OnItemActionListener secondListener) {
        this.secondListener = secondListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local,container,false);
    }

    /**
     * Adds a fixed pixel margin on all four sides of every grid item.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Same spacing on every side of each item
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
