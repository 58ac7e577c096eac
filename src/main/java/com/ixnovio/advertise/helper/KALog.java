package com.ixnovio.advertise.helper;

import com.ixnovio.platform.helper.KLog;

/**
 * The ad-network managers' log; the same switches as KLog.
 */
public class KALog extends KLog {
}
