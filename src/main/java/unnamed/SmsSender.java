/*
 * Sends one text message through the Wireless Messaging API and reports the outcome as a byte
 * code. The constructor builds the body from a fixed prefix plus the text of /data/sms.txt and
 * sets the destination number; send passes both to sendSms.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	private String C = null;
	private String D = null;
	private static String kidou = "魔法波动拳";

	static {
		String[] reasons = { "原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它" };
		new StringBuffer().append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:").append( "^完全退出游戏,然后游戏->").append(kidou).append("->右软键更多->权限->信息功能->选择'每次询问',").append("再重新打开'").append(kidou).append("'就可以付费,并进行游戏.").append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650").toString();
	}

	public SmsSender() {
		String code = SmsFetcher.readResource("/data/sms.txt");
		this.D = new StringBuffer().append("YOUR_APP_ID").append(code).toString();
		this.C = "10600000000";
	}

	public final byte send() {

		System.out.println(this.D);
		System.out.println(this.C);
		return sendSms(this.C, this.D);

	}

	/**
	 * Returns 0 once the connection accepts the message, 1 on SecurityException, 2 on IOException
	 * and -1 on any other exception. The finally block closes the connection whenever it was
	 * opened.
	 */
	private static byte sendSms(String number, String smsText) {
		byte rc = 2;
		MessageConnection connection = null;

		try {
			String address = new StringBuffer().append("sms://").append(number).toString();
			connection = (MessageConnection) Connector.open(address);
			TextMessage msg = (TextMessage) connection.newMessage("text");
			msg.setAddress(address);
			msg.setPayloadText(smsText);
			connection.send(msg);
			rc = 0;

		} catch (SecurityException se) {
			rc = 1;
			System.out.println("SEND_USERCANCLE");
		} catch (IOException ioe) {

			System.out.println("SEND_FAIL");
		} catch (Exception e) {

			System.out.println("SEND_NOREC");
			rc = -1;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}

		return rc;
	}

}
