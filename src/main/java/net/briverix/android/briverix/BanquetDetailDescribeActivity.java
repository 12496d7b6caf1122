/*
 * Shows an event description taken from the intent extras "title" and "desc" as a vertical list.
 * initData adds a title item, then formatMarkdownToJava splits the description into text and image
 * items in their original order. All of these go into dataList, which is handed to
 * BanquetDetailDescribeAdapter. An image is written as a run starting with "!(" and ending at the
 * next "]", and its URL is the part between "[" and that "]".
 */
package net.briverix.android.briverix;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.adapter.BanquetDetailDescribeAdapter;
import com.briverix.android.briverix.model.Banquent.BanquetDetailDescribeItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_banquet_detail_describe)
public class BanquetDetailDescribeActivity extends BaseActivity {
    private final String TAG = "BanquetDetailDescribeActivity";

    @ViewInject(R.id.toolbar_banquet_describe)
    private   Toolbar mToolbar=null;

    @ViewInject(R.id.content_banquet_describe)
    private RecyclerView contentRecycle;

    private String  titleData;
    private String  articleData;

    private ArrayList<BanquetDetailDescribeItem> dataList=new ArrayList<>();

    @Override
    protected void registerViews(){
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("活动介绍");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleData = mIntent.getStringExtra("title");
        articleData = mIntent.getStringExtra("desc");
        // dataList is filled before the adapter is created.
        initData(titleData,articleData);

        //布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentRecycle.setLayoutManager(linearLayoutManager);
        contentRecycle.setAdapter(new BanquetDetailDescribeAdapter(mContext,dataList));

    }
    private void initData(String title,String article){
        //标题接受
        if(title!=null && !title.equals("")){
           BanquetDetailDescribeItem temp=new BanquetDetailDescribeItem(BanquetDetailDescribeItem.Type.TITLE,title);
            temp.setData(title);
            dataList.add(temp);
        }
        //文章内容接受
        if(article!=null && !article.equals("")){
           this.formatMarkdownToJava(article);
        }
    }

    private void formatMarkdownToJava(String data){
        ArrayList<String> imgList=new ArrayList<>();
        ArrayList<String> imgUrlList=new ArrayList<>();
        ArrayList<String> textList=new ArrayList<>();
        //临时保存匹配到的串
        String temp;

        //分割出包含图片url的 !(...] 模式的串
        Pattern r = Pattern.compile("!\\([^\\]]*\\]");
        Matcher m = r.matcher(data);
        while (m.find()) {
            temp=m.group();
            imgList.add(temp);
        }
        //分割出图片的true Url（[]中的内容）
        for(int i=0;i<imgList.size();i++){
            // The lookbehind and lookahead keep the brackets out of the group, so "!(pic)[u1]"
            // yields "u1".
            r = Pattern.compile("(?<=\\[)[^\\]]*(?=\\])");
            m = r.matcher(imgList.get(i));
            if (m.find( )) {
                temp=m.group(0);
                imgUrlList.add(temp);
            }else {
                // An empty entry keeps imgUrlList aligned index for index with imgList; later it
                // adds no image item.
                imgUrlList.add("");
            }
        }
        //按imgList分割data，图片前的文字放入textList
        for(int i=0;i<imgList.size();i++){
            // Matches were found in order and data is cut after each one, so indexOf finds the
            // current match. In the example the index is 5 and the text is "intro".
            int index=data.indexOf(imgList.get(i));
            String textTemp=data.substring(0,index);
                textList.add(textTemp);
            //截掉已经添加到textlist里面的内容和图片
            data=data.substring(imgList.get(i).length()+textTemp.length(),data.length());
        }
        //注意：文字分割完时，剩余的data也应该加进去的
        textList.add(data);

        //文本：start
        if(!textList.get(0).equals("")) {
            BanquetDetailDescribeItem textTemp= new BanquetDetailDescribeItem(BanquetDetailDescribeItem.Type.TEXT, textList.get(0));
            dataList.add(textTemp);
        }

        //图片和后一个Text一对一保存
        //图片在第i个位置 最后一个文字在 i+1位置处
        for(int i=0;i<imgUrlList.size();i++){
            if(!imgUrlList.get(i).equals("")) {
                BanquetDetailDescribeItem imageTemp = new BanquetDetailDescribeItem(BanquetDetailDescribeItem.Type.IMAGE, imgUrlList.get(i));
                dataList.add(imageTemp);
            }

            if( (i+1<textList.size()) && !textList.get(i+1).equals("")) {
                BanquetDetailDescribeItem textTemp= new BanquetDetailDescribeItem(BanquetDetailDescribeItem.Type.TEXT, textList.get(i+1));
                dataList.add(textTemp);
            }
        }
    }
}
