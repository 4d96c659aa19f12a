// Stand-in for the codbking date picker's com.codbking.widget.bean.DateType (the library is not
// served by Maven Central): which fields the dialog lets the user pick.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD, TYPE_HM, TYPE_YMDHM
}
