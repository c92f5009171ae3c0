package com.lanleria.torch.command;

/**
 * The outcomes a command's execute reports: success, retry, network failure or final failure.
 */
public enum CommandResult {
    ESuccess,
    ERetry,
    EFailedNetwork,
    EFailed;
    
    public boolean isSuccess()  { return (this == ESuccess); }
    public boolean isRetry()    { return (this == ERetry); }
    public boolean isFailedNetwork()  { return (this == EFailedNetwork); }
    public boolean isFailed()   { return (this == EFailed); }
}
