package com.ixnovio.channel.helper;

import com.ixnovio.platform.helper.KLog;

/**
 * The channel code's log; the same switches as KLog.
 */
public class KCLog extends KLog {
}
