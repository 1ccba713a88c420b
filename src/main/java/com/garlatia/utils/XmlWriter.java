/*
 * Serializes app data to XML on a writer supplied by the caller: a one-value local configuration
 * and a list of event messages. Both methods open a UTF-8 standalone document, write nested tags
 * and end the document. Neither method closes the writer.
 */
package com.garlatia.utils;

import android.util.Xml;

import com.garlatia.entity.MessageInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {
	/**
	 * 保存文件更改配置
	 * 
	 * @param ptzStep
	 */
	public static void writeLocalConfig(int ptzStep, OutputStreamWriter out)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Exceptions from the serializer reach the caller. With ptzStep 5 the body is
		// <LocalConfig><ptzStep>5</ptzStep></LocalConfig>.
		XmlSerializer serializer = Xml.newSerializer();
		// 设置文件存储格式
		serializer.setOutput(out);
		// 设置文件头
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "LocalConfig");
		serializer.startTag("", "ptzStep");
		serializer.text(String.valueOf(ptzStep));
		serializer.endTag("", "ptzStep");

		serializer.endTag(null, "LocalConfig");
		serializer.endDocument();
	}

	/**
	 * 保存事件列表，失败时返回 false
	 * 
	 * @param events
	 */
	public static boolean writeEvents(List<MessageInfo> events,
			OutputStreamWriter out) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Any exception is caught here and turned into false, so the declared exceptions are never
		// thrown. Text already written to out stays there.
		try {
			XmlSerializer serializer = Xml.newSerializer();
			// 设置文件存储格式
			serializer.setOutput(out);
			// 设置文件头
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "Events");
			// An empty list yields an empty Events element. Each event becomes one Event element
			// with seven child tags.
			for (MessageInfo event : events) {
				serializer.startTag(null, "Event");
				serializer.startTag("", "ID");
				serializer.text(String.valueOf(event.getId()));
				serializer.endTag("", "ID");
				serializer.startTag("", "AlarmId");
				serializer.text(String.valueOf(event.getAlarmId()));
				serializer.endTag("", "AlarmId");
				serializer.startTag("", "Name");
				// String.valueOf is applied to every field, so a null name is written as the text
				// null.
				serializer.text(String.valueOf(event.getName()));
				serializer.endTag("", "Name");
				serializer.startTag("", "Type");
				serializer.text(String.valueOf(event.getType()));
				serializer.endTag("", "Type");
				serializer.startTag("", "Message");
				serializer.text(String.valueOf(event.getMessage()));
				serializer.endTag("", "Message");
				serializer.startTag("", "Time");
				serializer.text(String.valueOf(event.getTime()));
				serializer.endTag("", "Time");
				serializer.startTag("", "New");
				serializer.text(String.valueOf(event.isNew()));
				serializer.endTag("", "New");
				serializer.endTag(null, "Event");
			}
			serializer.endTag(null, "Events");
			serializer.endDocument();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
