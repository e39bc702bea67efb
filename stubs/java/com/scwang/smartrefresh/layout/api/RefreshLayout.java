// Replacement written for this project (stand-in for the SmartRefreshLayout library): the refresh layout type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
