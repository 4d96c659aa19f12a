package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 设置加载头像工具类，同样使用该单例同时设置
 * 自定义的图片Loading渲染器（内存硬盘缓存路径，默认图，加载失败图之类）
 * 和展示图片的加载等待监听器
 *
 */
public class ImageLoaderForSettingUtils {
	private Context context;

	/**
	 * The first context passed is kept; context arguments on later getInstance calls are ignored.
	 */
	private static ImageLoaderForSettingUtils instance;

	private ImageLoaderConfiguration config;

	private DisplayImageOptions options;

	private ImageLoaderForSettingUtils(Context context) {
		this.context = context;
	}

	public static ImageLoaderForSettingUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderForSettingUtils(context);
		}
		return instance;
	}

	/**
	 * 设置自定义的配置（渲染器）
	 *
	 * @param config
	 */
	public void setConfig(ImageLoaderConfiguration config) {
		this.config = config;
	}

	/**
	 * 设置图片的配置（包括默认图，监听事件）
	 *
	 * @param options
	 */
	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * 加载网络图片
	 *
	 * @param uri
	 * @param imageView
	 */
	public void display(String uri, ImageView imageView) {
		// The configuration is built lazily on the first display, unless setConfig was called
		// before.
		if (config == null) {
			config = this.initDefaultConig();
		}
		// init runs before every displayImage so the loader is never used uninitialised.
		ImageLoader.getInstance().init(config);

		if (options == null) {
			options = this.initDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/**
	 * 加载网络图片，加载完图片的回调 尤其适用在ListView和GridView之类的重用显示图片时候回调
	 *
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void display(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		if (config == null) {
			config = this.initDefaultConig();
		}
		ImageLoader.getInstance().init(config);

		if (options == null) {
			options = this.initDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options,
				listener);
	}

	/**
	 * 加载网络图片，加载图片的监听，和加载进度的监听
	 *
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void display(String uri, ImageView imageView,
			ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		if (config == null) {
			config = this.initDefaultConig();
		}
		ImageLoader.getInstance().init(config);

		// options is shared by all overloads. Whichever display runs first fixes it, so this
		// memory-caching default applies only if this overload is called first.
		if (options == null) {
			options = this.initDefaultOptions2();
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options,
				listener, progressListener);
	}

	/**
	 * 加载SDCard图片，加载图片的监听
	 * 
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void displayFromSDCardAddListener(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		if (config == null) {
			config = this.initDefaultConig();
		}
		ImageLoader.getInstance().init(config);

		if (options == null) {
			options = this.initDefaultOptions();
		}
		ImageLoader.getInstance().displayImage("file://" + uri, imageView,
				options, listener);
	}

	/**
	 * 加载SDCard图片
	 *
	 * @param uri
	 * @param imageView
	 */
	public void displayFromSDCard(String uri, ImageView imageView) {
		if (config == null) {
			config = this.initDefaultConig();
		}
		ImageLoader.getInstance().init(config);

		if (options == null) {
			options = this.initDefaultOptions();
		}
		ImageLoader.getInstance().displayImage("file://" + uri, imageView,
				options);
	}

	/**
	 * 初始化配置Config，MemoryCache使用弱引用的方式，在内存不足的时候会被GC掉.
	 *
	 * @return
	 */
	private ImageLoaderConfiguration initDefaultConig() {
		// Only the parent directory, <external>/chatdemo/cache, becomes the disk cache. Without
		// external storage (a null path) it is chatdemo/cache in the app's own cache directory.
		String diskCachePath = this.getCacheFilePath(null);
		File cacheDir = diskCachePath != null ? new File(diskCachePath).getParentFile()
				: new File(context.getCacheDir(), "chatdemo/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// Uses 3 loader threads at priority NORM_PRIORITY - 2 = 3. The memory cache is weak and
		// keeps one size per image. Disk file names come from the URI hash code, with no size
		// limit.
		return new ImageLoaderConfiguration.Builder(
				this.context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.diskCache(new UnlimitedDiskCache(cacheDir)).build();

	}

	/**
	 * 获取硬盘缓存文件路径
	 *
	 * @param cacheName
	 *            文件名后缀
	 * @return
	 */
	public String getCacheFilePath(String cacheName) {
		// Returns null when external storage is not mounted. Otherwise it returns
		// <external>/chatdemo/cache/<current millis><cacheName>, with the suffix left off when
		// cacheName is null or empty.
		String cachePath = null;

		if (this.isSDExits()) {
			StringBuffer diskCachePath = new StringBuffer();
			diskCachePath.append(Environment.getExternalStorageDirectory());
			diskCachePath.append("/");
			diskCachePath.append("chatdemo");
			diskCachePath.append("/");
			diskCachePath.append("cache");
			diskCachePath.append("/");
			diskCachePath.append(System.currentTimeMillis());
			if (!TextUtils.isEmpty(cacheName)) {
				diskCachePath.append(cacheName);
			}
			cachePath = diskCachePath.toString();
		}
		return cachePath;
	}

	/**
	 * sd卡是否挂载
	 *
	 * @return
	 */
	public boolean isSDExits() {
		// Read-only media counts as not mounted, because only the exact MEDIA_MOUNTED state
		// matches.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * icon07 is shown for an empty URI and on failure. Images go to disk only and are stretched to
	 * the view's exact size.
	 */
	private DisplayImageOptions initDefaultOptions() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon07)
				.showImageOnFail(R.drawable.icon07).cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Same as initDefaultOptions but also caches in memory.
	 */
	private DisplayImageOptions initDefaultOptions2() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon07)
				.showImageOnFail(R.drawable.icon07).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Clears the caches of the process-wide ImageLoader, so every screen using it loses its cached
	 * images.
	 */
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
