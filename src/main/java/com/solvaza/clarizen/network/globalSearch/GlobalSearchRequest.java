/*
 * Sends a "globalsearch" message with a single search filter and forwards the GlobalSearchData
 * reply, or the error, to a GlobalSearchListener. The constructor only accepts that listener type,
 * so the casts in both callbacks hold.
 */
package com.solvaza.clarizen.network.globalSearch;

import com.solvaza.clarizen.data.globalSearch.GlobalSearchData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class GlobalSearchRequest extends BaseRequest
{
	/**
	 * Public and mutable; the constructor only sets its first value.
	 */
	public String searchFilter;

	public GlobalSearchRequest(GlobalSearchListener listener, String searchFilter)
	{
		super(listener);
		this.listener = listener;
		this.searchFilter = searchFilter;
	}

	@Override
	public Type responseType()
	{
		return GlobalSearchData.class;
	}

	/**
	 * Success is reported through getGlobalSearchItemsRequestSuccess, and the cached flag is ignored.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((GlobalSearchListener) this.listener).getGlobalSearchItemsRequestSuccess(this, (GlobalSearchData) response);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((GlobalSearchListener) this.listener).getGlobalSearchItemsRequestError(this, error);
	}

	/**
	 * Returns true, as ClassesCountRequest and the image requests do.
	 */
	@Override
	public boolean isPrivate()
	{
		return true;
	}

	@Override
	public String messageType()
	{
		return "globalsearch";
	}

	public interface GlobalSearchListener extends BaseRequestListener
	{

		void getGlobalSearchItemsRequestSuccess(GlobalSearchRequest request, GlobalSearchData response);

		void getGlobalSearchItemsRequestError(GlobalSearchRequest request, ResponseError error);
	}
}
