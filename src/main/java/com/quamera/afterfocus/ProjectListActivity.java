/*
 * Lists the saved projects, the ".afp" files in the configured Project directory, as ViewPager
 * pages ordered by ReverseStringComparator and capped at 50. The adapter and the page listener are
 * created with this activity. loadThumbnail turns a project's ".tmb" image into a bitmap with a
 * blurred outer edge. Menu actions apply to the current page: Edit parses the project JSON into a
 * Bundle and opens CutToolActivity with it, and Delete asks for confirmation through
 * ProjectDeleteListener. With no projects, a message replaces the pager.
 */
package com.quamera.afterfocus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.shared.util.mapping.ValueMapper;

import com.quamera.afterfocus.data.Prefs;
import com.quamera.ui.MessageBox;
import com.quamera.util.ImageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class ProjectListActivity extends AppCompatActivity
{
    /**
     * Display density set in onCreate; it scales the blur radius and margins. Being static, it
     * keeps the value from the latest onCreate.
     */
    static float density;
    
    /**
     * Project base names without extension, sorted; a name's index matches its pager position.
     */
    ArrayList projectNames;
    File projectDir;

    ViewPager pager;
    /**
     * Field initializers run before onCreate, so the adapter and listener exist before the pager
     * is set up.
     */
    PagerAdapter pagerAdapter = new ProjectPagerAdapter(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new ProjectPageListener(this);
    
    TextView currentPageView;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        
        // The size check covers the empty case, where the current item is still 0; any other item
        // is then reported as handled without action.
        int projectIndex = pager.getCurrentItem();
        if (projectNames != null && projectNames.size() > projectIndex)
        {
            String projectName = (String) projectNames.get(projectIndex);
            switch (item.getItemId())
            {
                case R.id.edit:
                {
                    try
                    {
                        // This absolute path is also sent as project_file, and CutToolActivity
                        // stores it in AppData.
                        String projectFileName = new File(projectDir, projectName + ".afp").getAbsolutePath();
                        int len = (int) new File(projectFileName).length();
                        byte[] buf = new byte[len];
                        {
                            BufferedInputStream bis = null;
                            try
                            {
                                bis = new BufferedInputStream(new FileInputStream(projectFileName));
                                bis.read(buf);
                            }
                            finally
                            {
                                if (bis != null) try { bis.close(); } catch (IOException e) {}
                            }
                        }
                        // The bytes are decoded with the platform default charset.
                        String content = new String(buf);
                        
                        JSONObject jsonObj = new JSONObject(content);
                        // ValueMapper turns the JSON into the Bundle that CutToolActivity restores
                        // AppData from through its app_data extra.
                        Bundle bundle = ValueMapper.toBundle(jsonObj);

                        Intent intent = new Intent(this, CutToolActivity.class);
                        intent.putExtra("project_file", projectFileName);
                        intent.putExtra("app_data", bundle);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        // Any failure, from reading the file through parsing to starting the
                        // activity, ends here as a short toast.
                        Toast.makeText(this, R.string.cannot_open_project, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                case R.id.delete:
                {
                    // Deletion happens in ProjectDeleteListener after Yes; it receives the project
                    // name and its page index.
                    MessageBox.show(this, R.string.delete_project, R.string.are_you_sure, 
                            MessageBox.Option.YesNo, new ProjectDeleteListener(this, projectName, projectIndex));
                    return true;
                }
                default:
                    return false;
            }
        }
        
        return true;
    }

    /**
     * Decodes projectName.tmb as RGB_565 at the size ImageUtil reports, or uses a 400x400 solid
     * blue placeholder when it cannot be read. It then extracts the alpha with an outer blur of
     * 0.7 density units. This gives a bitmap larger than the source by the blur margin, and the
     * original is drawn into it at the reported offset, leaving a soft edge around the picture.
     * The source bitmap is recycled before returning.
     */
    Bitmap loadThumbnail(String projectName)
    {
        File tmbFile = new File(projectDir, projectName + ".tmb");
        Point size = new Point();
        ImageUtil.ImageInfo info = ImageUtil.getImageInfo(tmbFile.getAbsolutePath(), 400, null, size);
        Bitmap bmp = info == null ? null : ImageUtil.readBitmap(tmbFile.getAbsolutePath(), info, 
                size.x, size.y, Bitmap.Config.RGB_565);
        if (bmp == null)
        {
            bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.BLUE);
        }
        
        Paint blurPaint = new Paint();
        blurPaint.setMaskFilter(new BlurMaskFilter(density * 0.7f, BlurMaskFilter.Blur.OUTER));
        
        int[] offset = new int[2];
        // The copy is mutable, which a Canvas needs in order to draw into it.
        Bitmap shadowBmp = bmp.extractAlpha(blurPaint, offset).copy(Bitmap.Config.ARGB_8888, true);
        if (!shadowBmp.isPremultiplied())
            shadowBmp.setPremultiplied(true);
        
        Canvas c = new Canvas(shadowBmp);
        c.drawBitmap(bmp, -offset[0], -offset[1], null);
        bmp.recycle();
        return shadowBmp;
    }
    
    /**
     * Hides the pager and page counter and adds a centered white message with 20-density-unit
     * margins to the content frame.
     */
    final void showEmptyState()
    {
        findViewById(R.id.pager).setVisibility(View.GONE);
        findViewById(R.id.page_no).setVisibility(View.GONE); 

        TextView emptyView = new TextView(this);
        TextViewCompat.setTextAppearance(emptyView, android.R.style.TextAppearance_Small);
        emptyView.setText(R.string.empty_project);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int)(20 * density), (int)(20 * density), (int)(20 * density), (int)(20 * density));
        emptyView.setLayoutParams(layoutParams);
        
        FrameLayout parent = (FrameLayout) findViewById(R.id.content);
        parent.addView(emptyView);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // Read before any layout work, because showEmptyState and loadThumbnail scale by it.
        density = getResources().getDisplayMetrics().density;
        setContentView(R.layout.project_list);

        projectDir = new File(Prefs.getInstance(this).getDirectory("Project"));
        
        // list() returns null when the directory is missing or unreadable, and the activity then
        // closes.
        String[] fileNames = projectDir.list();
        if (fileNames == null)
        {
            Toast.makeText(this, R.string.cannot_access_project_dir, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);
        
        projectNames = new ArrayList();
        for (String fileName: fileNames)
        {
            // Only names with an extension count, and the test ignores case, so "a.AFP" becomes
            // project "a".
            int dot = fileName.lastIndexOf('.');
            if (dot != -1)
            {
                String extension = fileName.substring(dot).toLowerCase();
                if (extension.equals(".afp"))
                    projectNames.add(fileName.substring(0, dot));
            }
        }

        Collections.sort(projectNames, new ReverseStringComparator(this));

        // Show maximum 50 projects.
        if (projectNames.size() > 50)
        {
            // index counts from 1, so entries 51 onward are removed and the first 50 after sorting
            // remain.
            Iterator iter = projectNames.iterator();
            int index = 0;
            while (iter.hasNext())
            {
                index++;
                iter.next();
                if (index > 50)
                    iter.remove();
            }
        }

        currentPageView = (TextView) findViewById(R.id.cur_page);
        // The counter starts at page 1, and the total shows the list size after the cap.
        if (projectNames.size() > 0)
        {
            TextView totalPageView = (TextView) findViewById(R.id.total_page);
            totalPageView.setText(String.format("%d", projectNames.size()));
            currentPageView.setText("1");
        }
        else
            showEmptyState();
        
        // The adapter is attached even when the list is empty.
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.project_list, menu);
        return true;
    }
}
