/*
 * Drives a picture-verification widget inside a given view: it finds the image and the input
 * field, reloads the picture when the image is tapped, and checks the typed code before the caller
 * goes on. loadPicCode requests a picture through ApiImpI, keeps the returned data bean in picBean
 * and shows its img URL through ImageLoader. picBean is the shared state: checkPicCode and
 * getPicBean read it, and any response whose restate is not "1" clears it.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;

public class VerifityHelper {
    private View view;
    private ImageView picIV;
    private EditText codeET;
    private BaseApplication baseApplication;
    private EntityBean picBean;
    private Context mContext;
    private DisplayImageOptions imageOptions;

    /**
     * Views are looked up at construction; with a null view the widget fields, the image options
     * and baseApplication all stay null.
     */
    public VerifityHelper(View view,Context context){
        this.view = view;
        mContext = context;
        initViews();
    }
    /**
     * True only when picture data is held and the trimmed input is non-empty; for example, input "
     * " trims to empty and shows a toast. The text is not compared with anything here.
     */
    public boolean checkPicCode(){
        boolean canNext = false;
        if(picBean==null){
            UiUtil.showToast(mContext,"请获取验证码图片");
        }else {
            String code = codeET.getText().toString().trim();
            if(TextUtils.isEmpty(code)){
                UiUtil.showToast(mContext,"请输入正确的图片验证码");
            }else {
                canNext = true;
            }
        }
        return canNext;
    }

    public EntityBean getPicBean() {
        return picBean;
    }

    public String getImgCode(){
        return codeET.getText().toString().trim();
    }

    private void initViews(){
        if(view!=null){
            picIV = (ImageView) view.findViewById(R.id.iv_getvalidcode);
            codeET = (EditText) view.findViewById(R.id.et_getvalidcode);
            picIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPicCode();
                }
            });
            // Universal Image Loader options: a stub drawable while loading, the failure drawable
            // for an empty URL or a failed load, no scaling, and caching in memory and on disc.
            imageOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.loadcode)
                    .showImageForEmptyUri(R.drawable.faletogetcode)
                    .showImageOnFail(R.drawable.faletogetcode)
                    .imageScaleType(ImageScaleType.NONE)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            baseApplication = (BaseApplication) mContext.getApplicationContext();
        }
    }
    public void loadPicCode(){
        ApiImpI.getInstance(baseApplication).picCodeCreate(new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                // A null or empty error shows no toast, and picBean keeps its previous value on
                // this path.
                if(!TextUtils.isEmpty(error)){
                    UiUtil.showToast(mContext,error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                // Cleared before restate is checked, so a failed refresh drops the old bean and
                // checkPicCode refuses until a later load succeeds.
                picBean = null;
                if(TextUtils.equals(restate,"1")){
                    picBean = bean.getBean("data");
                }else {
                    String redes = bean.getString("redes");
                    UiUtil.showToast(mContext,redes);
                }
                showCodePic();
            }
        });
    }
    private void showCodePic(){
        if(picBean==null){
            picIV.setImageResource(R.drawable.faletogetcode);
        }else {
            String url = picBean.getString("img");
            ImageLoader.getInstance().displayImage(url,picIV,imageOptions);
        }
    }

}
