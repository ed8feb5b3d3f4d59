/*
 * Sends a "getclassescount" message built from a search filter and paging settings. It reports the
 * ClassesCountData reply, or the error, to a ClassesCountListener. Unlike the files requests, it
 * overrides isPrivate to return true and leaves service() to BaseRequest.
 */
package com.solvaza.clarizen.network.globalSearch;

import com.solvaza.clarizen.data.globalSearch.ClassesCountData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class ClassesCountRequest extends BaseRequest
{

	/**
	 * The filter and paging are fixed at construction; this class has no setters for them.
	 */
	private String	searchFilter;
	private Paging	paging;

	/**
	 * Public and not set by the constructor, so it stays null until a caller assigns it.
	 */
	public String	typeName;

	public ClassesCountRequest(ClassesCountListener listener, String searchFilter, Paging paging)
	{
		super(listener);
		this.listener = listener;
		this.searchFilter = searchFilter;
		this.paging = paging;
	}

	@Override
	public Type responseType()
	{
		return ClassesCountData.class;
	}

	/**
	 * The cached flag is ignored, and the response is cast straight to ClassesCountData.
	 */
	@Override
	public void onResponse(Object response, boolean cached)
	{
		((ClassesCountListener) this.listener).getClassesCountRequestSuccess(this, (ClassesCountData) response);
	}

	@Override
	public void onErrorResponse(ResponseError error)
	{
		((ClassesCountListener) this.listener).getClassesCountRequestError(this, error);
	}

	@Override
	public boolean isPrivate()
	{
		return true;
	}

	@Override
	public String messageType()
	{
		return "getclassescount";
	}

	public interface ClassesCountListener extends BaseRequestListener
	{

		void getClassesCountRequestSuccess(ClassesCountRequest request, ClassesCountData response);

		void getClassesCountRequestError(ClassesCountRequest request, ResponseError error);
	}
}
