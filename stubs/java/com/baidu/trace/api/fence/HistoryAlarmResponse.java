// Stand-in for the Baidu trace SDK's alarm history answer (the app never asks for it).
package com.baidu.trace.api.fence;

public class HistoryAlarmResponse {
}
