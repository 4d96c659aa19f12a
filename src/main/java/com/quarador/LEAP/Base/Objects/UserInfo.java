package com.quarador.LEAP.Base.Objects;

/**
 * The signed-in user as the LEAP RPC service {@code app_getUserInfo} returns it. The app only
 * hands it on to {@code Global.setUserInfo}; it reads no field of it.
 */
public class UserInfo {
}
