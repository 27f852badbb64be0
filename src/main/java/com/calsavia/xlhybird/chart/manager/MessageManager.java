/*
 * Chat message operations: send text, handle an incoming RtmMessage, add a Message, and send an
 * order to one peer with a ResultCallback for the outcome.
 */
package com.calsavia.xlhybird.chart.manager;

import com.calsavia.xlhybird.chart.model.Message;

import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

/**
 * @Description: 聊天消息模块
 */

public interface MessageManager {

    void sendMessage(String text);

    void processMessage(RtmMessage message);

    void addMessage(Message message);

    void sendOrder(String peerId, String formerTag, String latterTag, ResultCallback<Void> callback);

}
