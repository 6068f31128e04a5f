/*
 * Meta-info callback: success gives a MetaInfo, and failure gives a UserMetaInfoException rather
 * than a NewtonError.
 */
package com.mileren.newton.interfaces;

import com.mileren.newton.MetaInfo;
import com.mileren.newton.exceptions.UserMetaInfoException;

public interface IMetaInfoCallBack {
    void onSuccess(MetaInfo metaInfo);

    void onFailure(UserMetaInfoException error);
}
