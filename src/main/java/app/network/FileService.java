package app.network;

import com.chat.base.net.entity.UploadFileUrl;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Asks the server where a file's upload goes (the full URL of file/upload with its path). */
public interface FileService {
    @GET
    Observable<UploadFileUrl> getUploadUrl(@Url String url);
}
