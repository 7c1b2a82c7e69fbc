/* Stand-in for Baidu navigation's BNDayNightChangedObserver: told of a day/night change (action 1: status 2 day, 3 night). */
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver {

	void update(BNSubject subject, int action, int status, Object arg);
}
