/*
 * Process-wide holder for the signed-in user's profile, token, password and location, each kept as
 * a string. Every setter writes the value to shared storage through SPUtils and then caches it in
 * a field. Every getter returns the cached field, and when StringUtils reports it empty, first
 * reloads it from storage under the same key. init must be called with a context before any getter
 * or setter, because every storage call uses that saved context.
 */
package quarador.phone.com.bjjt_jyb.util;

import android.content.Context;

public class CommonPara {
	// 单例模式
    private CommonPara(){

    }

    /**
     * Lazy holder idiom: the JVM creates the instance on first access to SingletonHolder, and
     * class initialisation makes that thread-safe without locking.
     */
    public static CommonPara getInstance(){
        return CommonPara.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static CommonPara instance = new CommonPara();
    }

    /**
     * Set only by init; used by every storage read and write below.
     */
    private Context mContext;

    /**
     * Each field mirrors the stored entry whose key is the field name, so id is kept under "id"
     * and token under "token".
     */
    private String id;
    private String userflag;
    private String usertype;
    private String nationid;
    private String name;
    private String areaid;
    private String mobilephone;
    private String showname;
    private String token;
    private String show;
    private String password;
    private String address;
    private String latitude;
    private String longitude;
    private String area;

    public void init(Context context){
        mContext = context;
    }

    /**
     * If the cache is empty the stored value is read. If nothing is stored, the default null is
     * returned, and the next call reads storage again rather than caching the miss.
     */
    public String getId() {
        if(StringUtils.isEmpty(id)){
            id = SPUtils.getSharedStringData(mContext,"id", null);
        }
        return id;
    }

    /**
     * Storage is written before the field, so the value is also found by a later process that
     * reads it through getId.
     */
    public void setId(String id) {
        SPUtils.setSharedStringData(mContext, "id",id);
        this.id = id;
    }

    public String getUserflag() {
        if(StringUtils.isEmpty(userflag)){
            userflag = SPUtils.getSharedStringData(mContext,"userflag", null);
        }
        return userflag;
    }

    public void setUserflag(String userflag) {
        SPUtils.setSharedStringData(mContext, "userflag",userflag);
        this.userflag = userflag;
    }

    public String getUsertype() {
        if(StringUtils.isEmpty(usertype)){
            usertype = SPUtils.getSharedStringData(mContext,"usertype", null);
        }
        return usertype;
    }

    public void setUsertype(String usertype) {
        SPUtils.setSharedStringData(mContext, "usertype",usertype);
        this.usertype = usertype;
    }

    public String getNationid() {
        if(StringUtils.isEmpty(nationid)){
            nationid = SPUtils.getSharedStringData(mContext,"nationid", null);
        }
        return nationid;
    }

    public void setNationid(String nationid) {
        SPUtils.setSharedStringData(mContext, "nationid",nationid);
        this.nationid = nationid;
    }

    public String getName() {
        if(StringUtils.isEmpty(name)){
            name = SPUtils.getSharedStringData(mContext,"name", null);
        }
        return name;
    }

    public void setName(String name) {
        SPUtils.setSharedStringData(mContext, "name",name);
        this.name = name;
    }

    public String getAreaid() {
        if(StringUtils.isEmpty(areaid)){
            areaid = SPUtils.getSharedStringData(mContext,"areaid", null);
        }
        return areaid;
    }

    public void setAreaid(String areaid) {
        SPUtils.setSharedStringData(mContext, "areaid",areaid);
        this.areaid = areaid;
    }

    public String getMobilephone() {
        if(StringUtils.isEmpty(mobilephone)){
            mobilephone = SPUtils.getSharedStringData(mContext,"mobilephone", null);
        }
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        SPUtils.setSharedStringData(mContext, "mobilephone",mobilephone);
        this.mobilephone = mobilephone;
    }

    public String getShowname() {
        if(StringUtils.isEmpty(showname)){
            showname = SPUtils.getSharedStringData(mContext,"showname", null);
        }
        return showname;
    }

    public void setShowname(String showname) {
        SPUtils.setSharedStringData(mContext, "showname",showname);
        this.showname = showname;
    }

    /**
     * Same lazy load as getId; after setToken(null) the token is looked up in storage again on
     * every call.
     */
    public String getToken() {
        if(StringUtils.isEmpty(token)){
            token = SPUtils.getSharedStringData(mContext,"token", null);
        }
        return token;
    }

    public void setToken(String token) {
        SPUtils.setSharedStringData(mContext, "token",token);
        this.token = token;
    }

    public String getShow() {
        if(StringUtils.isEmpty(show)){
            show = SPUtils.getSharedStringData(mContext,"show", null);
        }
        return show;
    }

    public void setShow(String show) {
        SPUtils.setSharedStringData(mContext, "show",show);
        this.show = show;
    }

	/**
	 * Persists the password string exactly as given; this class does no encryption of its own.
	 */
	public void setPassword(String password) {
		SPUtils.setSharedStringData(mContext, "password",password);
		this.password = password;
	}
	
	public String getPassword(){
		if(StringUtils.isEmpty(password)){
			password=SPUtils.getSharedStringData(mContext, "password", null);
		}
		return password;
	}

	public void setAddress(String address) {
		SPUtils.setSharedStringData(mContext, "address",address);
		this.address = address;
	}
	
	public String getAddress(){
		if(StringUtils.isEmpty(address)){
			address=SPUtils.getSharedStringData(mContext, "address", null);
		}
		return address;
	}
	
	public void setLatitude(String latitude) {
		SPUtils.setSharedStringData(mContext, "latitude",latitude);
		this.latitude = latitude;
	}
	
	/**
	 * Coordinates are stored as text, so callers must parse them; a missing value comes back as
	 * null, not zero.
	 */
	public String getLatitude(){
		if(StringUtils.isEmpty(latitude)){
			latitude=SPUtils.getSharedStringData(mContext, "latitude", null);
		}
		return latitude;
	}

	public void setLongitude(String longitude) {
		SPUtils.setSharedStringData(mContext, "longitude",longitude);
		this.longitude = longitude;
	}
	
	public String getLongitude(){
		if(StringUtils.isEmpty(longitude)){
			longitude=SPUtils.getSharedStringData(mContext, "longitude", null);
		}
		return longitude;
	}

	public String getArea() {
		if(StringUtils.isEmpty(area)){
			area=SPUtils.getSharedStringData(mContext, "area", null);
		}
		return area;
	}

	public void setArea(String area) {
		SPUtils.setSharedStringData(mContext, "area",area);
		this.area = area;
	}
}
