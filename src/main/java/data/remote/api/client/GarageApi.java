package data.remote.api.client;

import com.syvetor.boardview.model.AssignResponse;
import com.syvetor.boardview.model.JobListResponse;
import com.syvetor.boardview.model.StaffListResponse;
import com.syvetor.boardview.request.JobAssignRequest;
import com.syvetor.boardview.request.JobListRequest;

import data.remote.api.model.MsgResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The garage web service calls made through Retrofit. */
public interface GarageApi {

    @GET("GetStaffList")
    Call<StaffListResponse> getStaffList();

    @POST("GetJobList")
    Call<JobListResponse> getJobList(@Body JobListRequest request);

    @POST("AssignJob")
    Call<AssignResponse> assignJob(@Body JobAssignRequest request);

    @GET("GetMessagesByUser/{userId}")
    Call<MsgResponse> getMessagesByUser(@Path("userId") String userId);
}
