/*
 * Declares one endpoint that loads a managed project's details by numeric project id.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.InvestPrjDetModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ProjectApis {
  public static ProjectService getProjectService() {
    return ApiClient.getInstance().createService(ProjectService.class);
  }

  public interface ProjectService {

    /**
     * isHybrid is sent as includeProjectTabs with the literal text true or false.
     */
    @FormUrlEncoded
    @POST("/api/project/investManagementProjectDetails")
    ApiObserver<InvestPrjDetModel> getInvestManagementProjectDetails(@Field("projectId") int projectId,
                                                                     @Field("includeProjectTabs") boolean isHybrid);
  }
}
