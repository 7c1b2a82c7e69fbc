/*
 * Relays day/night change notifications to the map and a BNavigator: action 1 sets the map style
 * mode from the status and, for statuses 2 and 3, passes true or false to the navigator.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

/**
 * 导航昼夜模式Observer
 * 
 */
class DayNightObserver implements BNDayNightChangedObserver {
    
    final BNavigator navigator;
    
    DayNightObserver(final BNavigator navigator) {
        this.navigator = navigator;
    }
    
    @Override
    public void update(BNSubject obj, int action, int status, Object arg) {
        // Any other action is ignored.
        if(1 == action) {
            BNMapController.getInstance().setStyleMode(status);
            
            // Other statuses only change the style, and the navigator call is skipped.
            if(2 == status) {
                BNavigator.setDayMode(navigator, true);
            }else if(3 == status){
                BNavigator.setDayMode(navigator, false);
            }
            
        }
    }
}
