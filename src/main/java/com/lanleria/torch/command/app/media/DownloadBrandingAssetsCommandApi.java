/*
 * Downloads any branding assets that FileHelper reports as missing. The base URL comes from the
 * server's carrier properties, looked up by SIM operator name and country code, and is the first
 * property's splash branding URL. It is kept in a field, so a retried run skips the lookup. Each
 * asset name is appended to the base URL, and each file that downloads is moved into the gallery.
 * Assets whose download fails are skipped without changing the result.
 */
package com.lanleria.torch.command.app.media;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.NetworkHelper;
import com.lanleria.torch.util.MsisdnUtils;
import com.pritanix.messenger.model.impl.carrier.CarrierPropertiesRequest;
import com.pritanix.messenger.model.impl.carrier.CarrierPropertiesResponse;
import com.pritanix.messenger.model.impl.carrier.Properties;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadBrandingAssetsCommandApi extends Command {

    private static final long serialVersionUID = 755259520329L;

    /**
     * Null until the carrier lookup supplies it; once set, it always ends with a slash.
     */
    private String baseUrl;

    public DownloadBrandingAssetsCommandApi() {

        super(CommandType.NETWORK);
    }

    @Override
    public CommandResult execute() {

        List<String> missingAssets = FileHelper.INSTANCE.getMissingAssetsList();

        // If there is not missing assets then we are already up to date
        // otherwise attempt to download the missing assets
        if (missingAssets.isEmpty()) {
            return CommandResult.ESuccess;
        } else {

            // The retry count is updated only when there is work to do; an empty list succeeds
            // without it.
            CommandResult updateRetryCount = updateRetryCount();
            if (updateRetryCount.isRetry()) {

                if (baseUrl == null) {
                    CarrierPropertiesResponse response;
                    try {
                        response = getCarrier();
                    } catch (IOException e) {
                        return serverTimeOut();
                    }
                    if (response == null) {
                        return serverTimeOut();
                    } else if (response.hasErrors()) {
                        return serverError(response.getError());
                    } else {
                        List<Properties> properties = response.getProperties();
                        // A null or empty property list leaves baseUrl null, which fails the
                        // command just below.
                        if (properties != null && !properties.isEmpty()) {
                            baseUrl = properties.get(0).getAppSplashBrandingUrl();
                        }
                    }
                    if (baseUrl == null) {
                        return CommandResult.EFailed;
                    }

                    // Keeps exactly one slash between the base and the asset name: a base ending
                    // in brand and the asset logo.png are joined as brand/logo.png.
                    if (!baseUrl.endsWith("/")) {
                        baseUrl = baseUrl + "/";
                    }
                }

                for (String asset : missingAssets) {
                    // A null file means that asset's download failed; it is skipped and the loop
                    // goes on with the rest.
                    File tempFile = NetworkHelper.INSTANCE
                            .downloadMedia(baseUrl + asset, asset);
                    if (tempFile != null) {
                        FileHelper.INSTANCE.moveFileToGallery(false,
                                tempFile, tempFile.getName(), 0, false);
                    }

                }
            }

            return CommandResult.ESuccess;
        }

    }

    @Override
    public void handleFailure() {
    }

    private CarrierPropertiesResponse getCarrier() throws IOException {

        CarrierPropertiesRequest request = new CarrierPropertiesRequest();
        request.setCarrierName(MsisdnUtils.getSimOperatorName());
        request.setCountryCodeIso(MsisdnUtils.getSimCountryCode());
        request.setDomain("");

        return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_CARRIER, request,
                CarrierPropertiesResponse.class);
    }

}
