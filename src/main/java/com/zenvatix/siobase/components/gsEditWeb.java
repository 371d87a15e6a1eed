/*
 * Shows HTML content or a URL in an Android WebView as an edit control. CreateVisualComponent
 * either adopts a WebView given earlier through setWebView, or builds one with JavaScript, DOM
 * storage and automatic windows enabled. It then routes every link back into the same view and
 * picks the HTML header and footer from the editor's web class. SetValue wraps its string between
 * that header and footer and loads the result, ShowUrl loads a URL directly, and Dispose clears
 * history and cache and blanks the page. GetValue returns null.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvatix.siobase.common.pBasics;

public class gsEditWeb extends gsEditBaseControl {

	/**
	 * Null until setWebView or CreateVisualComponent supplies it; ShowUrl and SetValue do nothing
	 * while it is null.
	 */
	private  WebView component = null;
	
	public gsEditWeb(Context context) {
		super(context);
	}
	
	public WebView getComponent()
	{
		return component;
	}
	
	/**
	 * Takes effect only if called before CreateVisualComponent. A view given here is configured
	 * there (layer, scrollbars, client, background) but is not added to this control, so the
	 * caller must place it.
	 */
	public void setWebView(WebView webview)
	{
		component = webview;
	}
 
	@SuppressLint("NewApi")
	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();

		// Only a WebView built here gets the chrome client, cleared history and cache, and
		// JavaScript and DOM storage settings, and is added as a child of this control.
		if(component==null)
		{
			component = new WebView(theContext);
			component.setWebChromeClient(new WebChromeClient());
			
			component.setWebViewClient(new WebViewClient());
			component.clearHistory();
			component.clearCache(true);
			
			component.getSettings().setJavaScriptEnabled(true);
			component.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			component.getSettings().setDomStorageEnabled(true); 
	
			this.addView(component);
		}
			
		// Requests a hardware layer when pBasics.isPlus30 is true; otherwise the layer type is
		// left as it is.
		if(pBasics.isPlus30())
		{
			if(!pBasics.isCHDROID())
				component.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			else
				component.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}
		component.setScrollbarFadingEnabled(false);
		
		// Open every requested url inside this same WebView
		component.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// With no editor, or an editor whose web class fails pBasics.isNotNullAndEmpty, the header
		// gives the body an italic serif font. The web class WhatsNew gets the same header without
		// italics. Any other web class leaves both strings as they were, which on first creation
		// is empty, so SetValue then loads the value with no head or body tags.
		if(this.getEditor()==null)
		{
			htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
					"<title>Untitled Document</title>" +
					"<style type=\"text/css\">" +
					"body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}" +
					"</style>" +
					"</head>" +
					"<body style=\"background-color:transparent;\">";
			
			if(pBasics.IsFullSize())
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
						"<title>Untitled Document</title>" +
						"<style type=\"text/css\">" +
						"body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}" +
						"</style>" +
						"</head>" +
						"<body style=\"background-color:transparent;\">";
			else if(this.IsLarge())
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
						"<title>Untitled Document</title>" +
						"<style type=\"text/css\">" +
						"body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}" +
						"</style>" +
						"</head>" +
						"<body style=\"background-color:transparent;\">";

			htmlPIE = "</body>";
		}
		else
		{
			if(!pBasics.isNotNullAndEmpty(this.getEditor().getWebClass()))
			{
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
						"<title>Untitled Document</title>" +
						"<style type=\"text/css\">" +
						"body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}" +
						"</style>" +
						"</head>" +
						"<body style=\"background-color:transparent;\">";
				
				if(pBasics.IsFullSize())
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
							"<title>Untitled Document</title>" +
							"<style type=\"text/css\">" +
							"body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}" +
							"</style>" +
							"</head>" +
							"<body style=\"background-color:transparent;\">";
				else if(this.IsLarge())
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
							"<title>Untitled Document</title>" +
							"<style type=\"text/css\">" +
							"body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}" +
							"</style>" +
							"</head>" +
							"<body style=\"background-color:transparent;\">";

				htmlPIE = "</body>";
			}
			else if(pBasics.isEquals(this.getEditor().getWebClass(), "WhatsNew"))
			{
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
						"<title>Untitled Document</title>" +
						"<style type=\"text/css\">" +
						"body { font-family: \"Times New Roman\", Times, serif; }" +
						"</style>" +
						"</head>" +
						"<body style=\"background-color:transparent;\">";
				
				if(pBasics.IsFullSize())
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
							"<title>Untitled Document</title>" +
							"<style type=\"text/css\">" +
							"body { font-family: \"Times New Roman\", Times, serif; }" +
							"</style>" +
							"</head>" +
							"<body style=\"background-color:transparent;\">";
				else if(this.IsLarge())
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
							"<title>Untitled Document</title>" +
							"<style type=\"text/css\">" +
							"body { font-family: \"Times New Roman\", Times, serif; }" +
							"</style>" +
							"</head>" +
							"<body style=\"background-color:transparent;\">";

				htmlPIE = "</body>";
			}
		}		

		// Together with the transparent body style in the header, this lets the control's own
		// background show through the page.
		component.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Does nothing when there is no WebView yet or the URL fails pBasics.isNotNullAndEmpty. The
	 * header and footer are not used for URLs.
	 */
	public void ShowUrl(String url)
	{
		if ( component != null && pBasics.isNotNullAndEmpty(url) ) 
		{
			if(!pBasics.isCHDROID())
				component.loadUrl(url);
			else
				component.loadUrl(url);
		}
	}
	
	/**
	 * Concatenates header, content and footer and loads the result with a null base URL and
	 * about:blank as the history URL. A null value shows a fixed sample paragraph about product
	 * descriptions. Any other value is cast to String, so a non-String throws ClassCastException.
	 * Example: with the default header, "<p>Hi</p>" becomes the head element, the transparent body
	 * tag, "<p>Hi</p>" and then "</body>".
	 */
	@Override
	public void SetValue(Object Valor) {
		if ( component != null ) 
		{
			String datavalue;
			
			if(Valor==null)
			{
				String temporal = "<p>Esto es un ejemplo de descripción de las las características de un producto incluyendo <strong>Textos en Negrita</strong>, <em>Textos en Itálica</em> y <u>Textos Subrayados</u>.</p>" +
						          "<p>El contenido es configurable por el usuario y muestra todos los datos relacionados con el producto con el formato que el usuario estime oportuno.</p>";
				
				
				String htmldata = htmlCABECERA + temporal + htmlPIE;
				
				component.loadDataWithBaseURL(null, htmldata, mimetype, encoding, "about:blank");
			}
			else
			{
				datavalue = ((String)Valor);
				
				String htmldata = htmlCABECERA + datavalue + htmlPIE;
				
				component.loadDataWithBaseURL(null, htmldata, mimetype, encoding, "about:blank");
			}
		}	
	}

	

	@Override
	public Object GetValue() {
		return null;
	}

	/**
	 * HTML placed before the value in SetValue. CreateVisualComponent sets it, so a SetValue call
	 * made before that loads the value with no header.
	 */
	private String htmlCABECERA = "";
	/**
	 * Closing markup placed after the value; it stays empty until CreateVisualComponent picks a
	 * header.
	 */
	private String htmlPIE = "";
   
    /**
     * MIME type passed to loadDataWithBaseURL in SetValue.
     */
    private String mimetype="text/html";
    /**
     * Encoding passed with the data; it matches the utf-8 charset that the headers declare.
     */
    private String encoding="utf-8";
   
    @Override
	public void Dispose() 
	{
		// Resets the WebView after the base cleanup: it drops history and cached files and blanks
		// the page, but does not detach the view or clear the field.
		super.Dispose();
	    
		if(component!=null)
		{
			component.clearHistory();
			component.clearCache(true);
			component.loadUrl("about:blank");
		}
	}
}
