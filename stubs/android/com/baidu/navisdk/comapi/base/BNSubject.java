/* Stand-in for Baidu navigation's BNSubject: notifies its day/night observers. */
package com.baidu.navisdk.comapi.base;

import java.util.ArrayList;
import java.util.List;

import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;

public class BNSubject {
	private final List<BNDayNightChangedObserver> observers = new ArrayList<BNDayNightChangedObserver>();

	public void addObserver(BNDayNightChangedObserver observer) {
		observers.add(observer);
	}

	public void notifyObservers(int action, int status, Object arg) {
		for (BNDayNightChangedObserver observer : observers) {
			observer.update(this, action, status, arg);
		}
	}
}
