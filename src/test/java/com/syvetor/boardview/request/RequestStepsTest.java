/*
 * Checks that the request steps, run in the order prepare, validate, normalize, sanitize, finish,
 * strip tags and extra whitespace from a job-assign remark and change nothing on a second run, and
 * that validation refuses a negative staff id.
 */
package com.syvetor.boardview.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class RequestStepsTest {

    private static JsonObject steps(JobAssignRequest request) {
        request.prepare();
        request.validate();
        request.normalize();
        request.sanitize();
        request.finish();
        // Serializing with Gson lets the comparisons cover every serialized field, not just the
        // remark.
        return new Gson().toJsonTree(request).getAsJsonObject();
    }

    @Test
    public void stepsCleanTheRequestAndChangeNothingTheSecondTime() {
        JobAssignRequest request = new JobAssignRequest();
        request.setRemark("  <i>front</i>\t bumper \n");
        request.setJobId(102);
        JsonObject once = steps(request);
        assertEquals("front bumper", once.get("remark").getAsString());
        assertEquals(0, once.get("staffId").getAsInt());
        // Runs all five steps again on the same object; equal JSON shows that a second pass is a
        // no-op.
        assertEquals(once, steps(request));
    }

    @Test
    public void negativeNumberIsRefused() {
        JobListRequest request = new JobListRequest();
        request.setStaffId(-1);
        request.prepare();
        assertThrows(IllegalArgumentException.class, request::validate);
    }
}
