package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's address type (not served by any registry). The app only
 * keeps a field of this type and never reads or fills it.
 */
public class Address {
}
