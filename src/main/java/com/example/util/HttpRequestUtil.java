/*
 * Sends one HTTP request per call over a new DefaultHttpClient: a GET, a POST carrying a JSON
 * body, or a POST whose body is a local file. Each method returns the response body only when the
 * status code is exactly 200, and returns an empty string for any other status or for a caught
 * exception. Body lines are joined with no separator between them. The methods share no state, so
 * they may be called in any order.
 */
package com.example.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpRequestUtil
{
	/**
	 * Any status other than 200 is logged under the "err" tag and gives "". Protocol and I/O
	 * exceptions are printed and swallowed, so the caller never sees an exception from the request
	 * itself.
	 */
	public static String getRequest(String uri)
	{
		HttpClient httpClient;
		HttpGet httpRequest;
		HttpResponse httpResponse;
		BufferedReader reader = null;
		StringBuffer strBuffer = null;
		
		String responseStr= "";//用于写入返回的数据
		
		httpClient = new DefaultHttpClient();
		httpRequest = new HttpGet(uri);
		
		try{
			
			httpResponse = httpClient.execute(httpRequest);
			
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				 reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				 
				 String line;
				 strBuffer = new StringBuffer();
				 String lineSep = System.getProperty("line.separator");
				 // readLine strips line terminators and nothing is appended between lines, so a
				 // body of "a\nb" comes back as "ab".
				 while((line = reader.readLine()) != null)
				 {
					strBuffer.append(line);
				 }
			 
			}
			else
			{
			   Log.d("err","请求服务器失败，错误代码为："+httpResponse.getStatusLine().getStatusCode());
			}
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally{
			// reader is non-null only after a 200 body was opened, so this closes the stream on
			// both the normal path and the error path.
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// strBuffer is created just before the read loop, so an IOException in the middle of the
		// read returns the lines read so far. It stays null, giving "", when the status was not
		// 200 or execute failed.
		if(strBuffer != null)
		{
			responseStr = strBuffer.toString();
		}

		return responseStr;			
	}

	
	/**
	 * The body is jsonObjSend.toString() encoded as UTF-8. A null jsonObjSend throws
	 * NullPointerException, which the two catches do not handle. A non-200 status yields ""
	 * without a log entry.
	 */
	public static String postRequest(String uri,JSONObject jsonObjSend)
	{
		HttpClient httpClient;
		HttpPost httpRequest;
		HttpResponse httpResponse;
		BufferedReader reader = null;
		StringBuffer strBuffer = null;
		String responseStr = "";
		
		httpClient = new DefaultHttpClient();
		httpRequest = new HttpPost(uri);
		
		try{
			HttpEntity entity = new StringEntity(jsonObjSend.toString(),"UTF-8");
			httpRequest.setEntity(entity);
			
			httpResponse = httpClient.execute(httpRequest);
			// The status code is printed to stderr for every response, before the 200 check.
			System.err.println(httpResponse.getStatusLine().getStatusCode());
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				System.out.println("post success");
				
				reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String line;
				strBuffer = new StringBuffer();
				String lineSep = System.getProperty("line.separator");
				while((line = reader.readLine()) != null)
				{
					strBuffer.append(line);
				}
			}
			
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
		}catch(IOException e)
		{
			e.printStackTrace();
		}finally
		{
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(strBuffer != null)
		{
			responseStr = strBuffer.toString();
		}
		
		return responseStr;
	
	}
	
	
	/**
	 * Uploads the whole file at loacalFileUrl as the raw POST body. Every entry of headerParams is
	 * sent as a header, then "filetype" and "type" are set. Every exception is caught and logged,
	 * so a failed upload still returns "".
	 */
	public static String postRequestForFile(String targetUrl,String loacalFileUrl,String filetype,String type,HashMap<String, String> headerParams)
	{
		StringBuffer strBuffer = null;
		String responseStr = "";
		File file = new File(loacalFileUrl);
		HttpPost httpPost = new HttpPost(targetUrl);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		HttpEntity entity = new FileEntity(file,"binary/octet-stream");
		Log.d("content_type",entity.getContentType().getName());
		Log.d("size",Long.toString(entity.getContentLength()));
		
		
		// headerParams must be non-null, because this runs before the try block. setHeader
		// replaces any earlier header of the same name.
		Set<Map.Entry<String,String>> sets = headerParams.entrySet();
		Iterator<Map.Entry<String, String>> it = sets.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			httpPost.setHeader(entry.getKey().toString(), entry.getValue().toString());
		}
		
		// These are set after the map entries, so they override any "filetype" or "type" key in
		// headerParams.
		httpPost.setHeader("filetype", filetype);
		httpPost.setHeader("type",type);
		
		try{
			httpPost.setEntity(entity);
			((FileEntity)entity).setContentEncoding("binary/octet-stream");//指定上传文件的类型
			httpResponse = httpClient.execute(httpPost);
			
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String line;
				strBuffer = new StringBuffer();
				
				@SuppressWarnings("unused")
				String lineSep = System.getProperty("line.separator");
				while((line = reader.readLine()) != null)
				{
					strBuffer.append(line);
				}
				
				Log.d("上传文件","文件发送成功");
			}
			
		}
		catch(Exception e)
		{
			Log.e("发送文件问题", e.toString());
		}
		
		// As in the other methods, "" stays unless a 200 response was read, and a read that fails
		// partway returns the lines read so far.
		if(strBuffer != null)
		{
			responseStr = strBuffer.toString();
		}
		
		return responseStr;
	}
}
