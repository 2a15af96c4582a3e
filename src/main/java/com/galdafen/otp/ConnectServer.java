/*
 * Runs one length-prefixed request and reply over a socket, TLS or plain, and turns each failure
 * into one of six fixed sentinel strings. A send method opens the socket, writes the request frame
 * and calls receiveData, which reads the reply and calls closeSocket in its finally block.
 * checkDataRespond lets UI code tell a sentinel from real data, and it shows a dialog when there
 * is a failure.
 */
package com.galdafen.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdafen.authenticator.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.net.ssl.SSLContext;

public class ConnectServer
{
	private DataOutputStream out;
	private DataInputStream in;
	private Socket socket = null;
	private Activity activity;
	/**
	 * These sentinels are returned in place of server data. A real reply that equals one of these
	 * strings is also treated as a failure by checkDataRespond.
	 */
	public static String msgKetnoi = "nullConnect", msgData = "nullData", ReceiveDataNotFinish = "receiveDataNotFinish",
			msgInternet = "nullIntenet", msgSocket = "errorSocket", nullReceiveData = "receiveData";
	private String host;
	private int port;

	public ConnectServer(Activity activity)
	{
		this.activity = activity;
		// Host and port come from the otp.host and otp.port system properties, and fall back to
		// the defaults given here.
		host = System.getProperty("otp.host", "203.0.113.10");

		port = Integer.getInteger("otp.port", 41421);
	}

	/**
	 * Returns 0 when the TLS socket is connected and its streams are ready, and 1 for an unknown
	 * host. It returns 2 for an I/O error while a network is up, for a socket that already exists,
	 * or for one that is not connected. It returns 3 for an I/O error with no network, and 4 when
	 * the TLS context cannot be created or initialised.
	 */
	public int initSocketTLS()
	{
		if (socket == null)
		{
			try
			{
				String algorithm = Security.getProperty("ssl.KeyManagerFactory.algorithm");
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, SecureChatTrustManagerFactory.getTrustManagers(), null);
				socket = sslContext.getSocketFactory().createSocket(host, port);
				// A read that waits more than 20 seconds throws, and receiveData then returns the
				// nullReceiveData sentinel.
				socket.setSoTimeout(20000);
				if (socket.isConnected())
				{
					out = new DataOutputStream(socket.getOutputStream());
					in = new DataInputStream(socket.getInputStream());
					return 0;
				}
			}
			catch (UnknownHostException eUnEx)
			{

				return 1;

			}
			catch (IOException eIo)
			{
				if (isOnline(activity))
					return 2;
				else
					return 3;
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				return 4;
			}
			catch (KeyManagementException e)
			{
				e.printStackTrace();
				return 4;
			}
		}
		else
		{
			return 2;
		}
		return 2;
	}

	/**
	 * Kiem tra ket noi Internet
	 */
	public boolean isOnline(Activity activity)
	{
		// Returns true as soon as any network the system reports is CONNECTED; returns false when
		// there is none or the service is unavailable.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo[] a = cm.getAllNetworkInfo();
			if (a != null)
			{
				for (int i = 0; i < a.length; i++)
				{
					if (a[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same result codes as initSocketTLS, except 4, over a plain socket whose connect
	 * attempt is limited to 10 seconds.
	 */
	public int initSocketNoTLS()
	{
		if (socket == null)
		{
			try
			{
				SocketAddress sockaddr = new InetSocketAddress(host, port);
				socket = new Socket();
				socket.connect(sockaddr, 10000);
				if (socket.isConnected())
				{
					out = new DataOutputStream(socket.getOutputStream());
					in = new DataInputStream(socket.getInputStream());
					return 0;
				}
			}
			catch (UnknownHostException eUnEx)
			{

				return 1;

			}
			catch (IOException eIo)
			{
				if (isOnline(activity))
					return 2;
				else
					return 3;
			}
		}
		else
		{
			return 2;
		}
		return 2;
	}

	private void closeSocket()
	{
		// The field is cleared only after the streams and socket close, so a later init call can
		// open a new connection; if closing throws, the field stays set.
		if (socket != null && socket.isConnected())
		{
			try
			{
				in.close();
				out.close();
				socket.close();
				socket = null;
			}
			catch (IOException ex1)
			{
				ex1.printStackTrace();
			}
		}
	}

	/**
	 * Gửi dữ liệu lên máy chủ bằng TLS
	 */
	public String sendDataTLS(String request)
	{
		// 0 sends the request; 1 and unknown codes give msgKetnoi, 2 gives msgData, 3 gives
		// msgInternet and 4 gives msgSocket.
		int kq = initSocketTLS();
		switch (kq)
		{
		case 0: // Sẵn sàng để làm gì đó
			try
			{
				// The frame is a four-byte big-endian length followed by the request bytes in the
				// platform default charset.
				byte[] data = request.getBytes();
				out.writeInt(data.length);
				out.write(data);

				out.flush();
				return receiveData();
			}
			catch (IOException ex1)
			{
				ex1.printStackTrace();
				return msgKetnoi;
			}
		case 1: // host name sai
			return msgKetnoi;
		case 2:
			return msgData;
		case 3: // Không có internet
			return msgInternet;
		case 4: // Có lỗi Socket
			return msgSocket;
		default:
			return msgKetnoi;
		}

	}

	/**
	 * Gửi dữ liệu lên máy chủ bằng No TLS
	 */
	public String sendDataNoTLS(String request)
	{
		int kq = initSocketNoTLS();
		switch (kq)
		{
		case 0: // Sẵn sàng để làm gì đó
			try
			{
				byte[] data = request.getBytes();
				out.writeInt(data.length);
				out.write(data);
				out.flush();
				return receiveData();
			}
			catch (IOException ex1)
			{
				// After a write failure, control falls through into case 1, so the result is
				// msgKetnoi.
				ex1.printStackTrace();
			}
		case 1: // host name sai
			return msgKetnoi;
		case 2:
			return msgData;
		case 3: // Không có internet
			return msgInternet;
		case 4: // Có lỗi Socket
			return msgSocket;
		}
		return msgKetnoi;

	}

	/**
	 * Nhận dữ liệu trả về từ máy chủ
	 */
	public String receiveData()
	{
		// The reply frame is an int flag, of which only 0 is accepted, then an int byte count and
		// that many bytes, decoded with the platform default charset.
		String result = null;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try
		{
			int isFragment = in.readInt();
			if (isFragment == 0)
			{
				int fragmentSize = in.readInt();
				if (fragmentSize >= 0)
				{
					// The buffer is capped at 8192 bytes. For a count of 20000 the loop reads at
					// most 8192, 8192 and then 3616 bytes, and a count of 0 yields an empty
					// string.
					byte[] received = new byte[Math.min(fragmentSize, 8192)];
					int byteReadCount = 0;
					int sum = 0;
					while (sum < fragmentSize)
					{
						byteReadCount = in.read(received, 0, Math.min(received.length, fragmentSize - sum));
						if (byteReadCount < 0)
						{
							// If the stream ends before the declared count, the read fails, so a
							// partial reply is never returned.
							throw new EOFException();
						}
						bOut.write(received, 0, byteReadCount);
						sum += byteReadCount;
					}
					bOut.flush();
					result = bOut.toString();
				}
			}
			else
			{
				// Any non-zero flag returns this sentinel; the finally block still runs
				// closeSocket.
				return ReceiveDataNotFinish;
			}

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeSocket();
		}
		// A negative byte count or any read error leaves result null.
		if (result != null)
		{
			return result;
		}
		else
		{
			return nullReceiveData;
		}

	}

	/**
	 * Returns true only when kq matches none of the six sentinels; otherwise it shows a dialog for
	 * that failure and returns false. kq must not be null.
	 */
	public static boolean checkDataRespond(final Activity activity, String kq)
	{
		if (kq.equals(msgKetnoi))
		{
			dialog(activity, "UnknownHostException");
			return false;
		}
		if (kq.equals(msgData))
		{
			dialog(activity, activity.getResources().getString(R.string.msgDis1));
			return false;
		}
		if (kq.equals(msgInternet))
		{
			dialog(activity, activity.getResources().getString(R.string.msgDis));
			return false;
		}
		if (kq.equals(msgSocket))
		{
			dialog(activity, "Có lỗi Socket.Bạn vui lòng thử lại sau");
			return false;
		}
		if (kq.equals(nullReceiveData))
		{
			dialog(activity, "Dữ liệu trả về null.Bạn vui lòng thử lại sau");
			return false;
		}
		if (kq.equals(ReceiveDataNotFinish))
		{
			dialog(activity, "Dữ liệu trả về không thành công.Bạn vui lòng thử lại sau");
			return false;
		}
		return true;
	}

	/**
	 * Shows a non-cancellable alert with the given title; "continue" only closes it, and the other
	 * button opens the system Wi-Fi settings screen in a new task.
	 */
	public static void dialog(final Activity activity, String title)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(activity.getResources().getString(R.string.msgThongbaoDisconect));
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Tiếp tục", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.setNegativeButton("Thiết lập mạng", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Intent.ACTION_MAIN, null);

				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
				intent.setComponent(cn);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

			}
		});
		alertDialog.show();
	}
}
