// Stand-in for the WeCom (企业微信) open SDK (com.tencent.wework.api.model): base of requests and answers.
package com.tencent.wework.api.model;

public class BaseMessage {
}
