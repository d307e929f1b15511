package com.youdao.bigbang.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.bigbang.util.BaseXmlHandler;
import com.youdao.bigbang.util.HttpClientUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Updater running its own looper thread.
 */
public class SyncUpdator extends Thread {
	/**
	 * Tag for LogCat.
	 */
	public static final String TAG = "SyncUpdator";
	/**
	 * Message flag used to parse the updated.
	 */
	protected static final int UPDATE_MESSAGE = 1;
	/**
	 * Download message flag.
	 */
	protected static final int DOWNLOAD_MESSAGE = 2;
	/**
	 * upload message flag.
	 */
	protected static final int UPLOAD_STAT = 3;

	protected Handler handler;
	public static Context mContext;

	/**
	 * Update listener.
	 */
	public interface UpdateListener {
		/**
		 * Returns the result if the inspection success.
		 * 
		 * @param version
		 * @param o
		 */
		void checkSuccess(String version, String o, boolean isUserOption,
				boolean isBackend);

		/**
		 * Inspection can not get new version information.
		 */
		void checkFailed();

		/**
		 * Download success.
		 * 
		 * @param filePath
		 */
		void downloadSuccess(String filePath);

		/**
		 * Download the failure.
		 */
		void downloadFailed();
	}

	/**
	 * YDUpdater Message.
	 */
	public static class YDUpdateMessage {
		/**
		 * Version of the log address.
		 */
		public String path;

		/**
		 * Update element name.
		 */
		public String versionElement;
		/**
		 * Download element name.
		 */
		public String downloadElement;
		/**
		 * Update listener.
		 */
		public UpdateListener listener;
		/**
		 * Whether the check was started by the user.
		 */
		public boolean isUserOption;

		public boolean isBackend;

		/**
		 * Update
		 * 
		 * @param path
		 *            - Version of the log address.
		 * @param versionElement
		 *            - Update element name.
		 * @param downloadElement
		 *            - Download element name.
		 * @param listener
		 *            - Update listener.
		 */
		public YDUpdateMessage(String path, String versionElement,
				String downloadElement, UpdateListener listener,
				boolean isUserOption, boolean isBackend) {
			super();
			this.path = path;
			this.versionElement = versionElement;
			this.downloadElement = downloadElement;
			this.listener = listener;
			this.isUserOption = isUserOption;
			this.isBackend = isBackend;
		}
	}

	/**
	 * YDUpdate Message.
	 */
	public static class YDDownloadMessage {
		/**
		 * Download the source address.
		 */
		public String source;
		/**
		 * Download the target address.
		 */
		public String target;
		/**
		 * Update listener.
		 */
		public UpdateListener listener;

		/**
		 * YDDownload Message constructor.
		 * 
		 * @param source
		 *            - Download the source address.
		 * @param target
		 *            - Download the target address.
		 * @param listener
		 *            - Update listener.
		 */
		public YDDownloadMessage(String source, String target,
				UpdateListener listener) {
			super();
			this.source = source;
			this.target = target;
			this.listener = listener;
		}
	}

	/**
	 * Updater constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public SyncUpdator(Context context) {
		mContext = context;
	}

	/**
	 * 向Asynchronous updater嵌入一条消息：：
	 * 
	 * @param path
	 *            Parse the address of URI.
	 * @param versionElement
	 *            Represents the version number of the XML element path.
	 * @param downloadElement
	 *            Represents the source download XML element path.
	 * @param listener
	 *            Listener.
	 */
	public void tryToUpdate(String path, String versionElement,
			String downloadElement, UpdateListener listener,
			boolean isUserOptionValue, boolean isBackend) {
		if (handler != null) {

			Message message = new Message();
			message.what = UPDATE_MESSAGE;
			message.obj = new YDUpdateMessage(path, versionElement,
					downloadElement, listener, isUserOptionValue, isBackend);
			handler.sendMessage(message);
		}
	}

	/**
	 * Insert a message to download the asynchronous updater
	 * 
	 * @param source
	 *            Download source address.
	 * @param target
	 *            Download target address.
	 * @param listener
	 *            Listener.
	 */
	public void downloadFile(String source, String target,
			UpdateListener listener) {
		Message message = new Message();
		message.what = DOWNLOAD_MESSAGE;
		message.obj = new YDDownloadMessage(source, target, listener);
		handler.sendMessage(message);
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_MESSAGE: {
					YDUpdateMessage message = (YDUpdateMessage) msg.obj;
					UpdateHandler updateHandler = new UpdateHandler(
							message.versionElement, message.downloadElement);
					if (updateHandler.parseUpdate(message.path)) {
						Log.d(TAG, "checkSuceess will be called");
						message.listener.checkSuccess(updateHandler.version,
								updateHandler.downloadSource,
								message.isUserOption, message.isBackend);
					} else {
						Log.d(TAG, "checkFailed will be called");
						message.listener.checkFailed();
					}
					break;
				}
				case DOWNLOAD_MESSAGE: {
					YDDownloadMessage message = (YDDownloadMessage) msg.obj;
					if (doDownloadFile(message.source, message.target)) {
						message.listener.downloadSuccess(message.target);
					} else {
						message.listener.downloadFailed();
					}
					break;
				}
				case UPLOAD_STAT: {
					YDUpdateMessage Uploadmessage = (YDUpdateMessage) msg.obj;
					UpdateHandler UploadHandler = new UpdateHandler(
							Uploadmessage.versionElement,
							Uploadmessage.downloadElement);
					if (UploadHandler.parseUpdate(Uploadmessage.path)) {
						Log.d(TAG, "checkSuceess will be called");
						Uploadmessage.listener.checkSuccess(
								UploadHandler.version,
								UploadHandler.downloadSource,
								Uploadmessage.isUserOption,
								Uploadmessage.isBackend);
					} else {
						Log.d(TAG, "checkFailed will be called");
						Uploadmessage.listener.checkFailed();
					}
					break;
				}
				default:
					super.handleMessage(msg);
					break;
				}
			}

		};

		// Start the looper loop.
		Looper.loop();
	}

	/**
	 * Call this method when the user wants to stop the updater.
	 */
	public void quit() {
		handler.getLooper().quit();
	}

	/**
	 * Downloads a file through a temporary file.
	 * 
	 * @param source
	 *            Download source address.
	 * @param filePath
	 *            Download target address.
	 * @return TRUE - Represents the download success <br>
	 *         false - download represent failure.
	 */
	public boolean doDownloadFile(String source, String filePath) {
		boolean rtn = false;
		try {
			URL url = new URL(source);
			URLConnection connection = url.openConnection();
			InputStream input = connection.getInputStream();
			File tempFile = new File(filePath + ".tmp");
			FileOutputStream output = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int pos = input.read(buffer);
			while (pos != -1) {
				output.write(buffer, 0, pos);
				pos = input.read(buffer);
			}
			output.flush();
			output.close();
			File tempFile2 = new File(filePath);

			if (tempFile.renameTo(tempFile2)) {
				tempFile.delete();
				rtn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Parse Update a class that presents.
	 */
	public static class UpdateHandler extends BaseXmlHandler {

		protected static final String ELEMENT_SEPARATOR = "/";
		protected String versionElement;
		protected String downloadElement;
		protected StringBuffer path = new StringBuffer();
		public String version;
		public String downloadSource;
		private HttpClientUtils.HttpApnSetting apnSetting;

		/**
		 * Parse the constructor update handler class.
		 * 
		 * @param versionElement
		 *            XML Represents the version number of the element path.
		 * @param downloadElement
		 *            XML Represents the source download element path.
		 */
		public UpdateHandler(String versionElement, String downloadElement) {
			this.versionElement = versionElement;
			this.downloadElement = downloadElement;
			this.apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
		}

		/**
		 * Analytical update log address.
		 * 
		 * @param path
		 *            Parse address of URI.
		 * @return TRUE - represents the success of the parse <br>
		 *         FALSE - Failed to represent the parse.
		 */
		public boolean parseUpdate(String path) {
			boolean rtn = false;
			HttpClient client = new DefaultHttpClient();
			try {

				apnSetting.setApn(client);
				Log.d(TAG, path);
				HttpPost post = new HttpPost(path);
				HttpResponse response = client.execute(post);
				InputStream contentStream = response.getEntity().getContent();

				SAXParserFactory parserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = parserFactory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				// Do not resolve external entities from the server response.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setContentHandler(this);
				xmlReader.parse(new InputSource(contentStream));
				rtn = true;

			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}
			return rtn;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (path.toString().equals(versionElement)) {
				version = trimBuffer(buffer);
			} else if (path.toString().equals(downloadElement)) {
				downloadSource = trimBuffer(buffer);
			}
			removeLastElement();
			super.endElement(uri, localName, qName);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			appendElement(qName);
			super.startElement(uri, localName, qName, attributes);
		}

		/**
		 * appendElement
		 * 
		 * @param element
		 *            Element to add tostring buffer path.
		 */
		protected void appendElement(String element) {
			if (path.length() > 0) {
				path.append(ELEMENT_SEPARATOR);
			}
			path.append(element);
		}

		/**
		 * removeLastElement
		 */
		protected void removeLastElement() {
			int pos = path.lastIndexOf(ELEMENT_SEPARATOR);
			if (pos == -1) {
				path.setLength(0);
			} else {
				path.setLength(pos);
			}
		}
	}
}
