/*
 * Supplies the app's user-facing text as two fixed sets, Vietnamese and English, and picks one set
 * for a chosen language setting. Each set is a single AppStrings value built once when the file
 * loads. Plain labels are strings, while texts that embed a count, version, target or error
 * message are lambdas the caller invokes with that value. Both sets are private, so resolveStrings
 * is the only way to reach them, and every call returns one of the same two shared instances
 * rather than a new object.
 */
package com.melmetia.noticefix.core

import java.util.Locale

/**
 * Vietnamese set, chosen by VI or by SYSTEM under a Vietnamese default locale; isVi = true records
 * which set this is. The two language-name labels, langVi and langEn, keep their native spelling
 * and are identical in both sets, so a language picker reads the same whichever set is active.
 * Formatted entries take an already-computed value and only insert it, so quickFixPending with
 * count = 3 embeds the digit 3 in its sentence.
 */
private val viStrings = AppStrings(
    isVi = true, appTitle = "Realme China ROM Notice Fix", tabOverview = "Tổng quan", tabApps = "Ứng dụng",
    tabTools = "Công cụ", refresh = "Làm mới", systemTheme = "Theo máy", langVi = "Tiếng Việt", langEn = "English",
    shizukuReadyTitle = "Shizuku đã sẵn sàng", shizukuReadyDesc = "Có quyền shell (UID 2000) để tự động áp dụng các bản vá nền.",
    shizukuPermissionTitle = "Cần cấp quyền Shizuku", shizukuPermissionDesc = "Bấm nút bên dưới để cho phép NoticeFix chạy lệnh qua Shizuku.",
    shizukuConnecting = "Đang kết nối Shizuku...", shizukuBinding = "Đang khởi tạo UserService...",
    shizukuNotRunning = "Shizuku chưa chạy", shizukuNotRunningDesc = "Mở Shizuku và khởi chạy qua Gỡ lỗi không dây (Wireless Debugging).",
    shizukuNotInstalled = "Chưa cài đặt Shizuku", shizukuNotInstalledDesc = "Cài Shizuku để tự động chạy lệnh ADB ngay trên máy không cần root.",
    grantShizuku = "Cấp quyền Shizuku", openShizuku = "Mở Shizuku", downloadShizuku = "Tải Shizuku",
    devOptions = "Tùy chọn NPH", quickFix = "Tối ưu nhanh cho ROM nội địa",
    quickFixChecklist = "Các mục chính đã được tối ưu. Bạn vẫn nên bật Tự khởi chạy và khóa app trong đa nhiệm.",
    quickFixPending = { count -> "Phát hiện $count mục cần tối ưu (Doze whitelist, AppOps nền, Sleep Standby, Freezer)." },
    quickFixNeedShizuku = "Kết nối Shizuku để tự động whitelist, mở khóa chạy nền và tắt giới hạn GMS.",
    btnOptimizeAll = "Fix tất cả (Messenger + GMS + Hệ thống)", rnhSystem = "Cài đặt hệ thống Realme / ColorOS",
    statusOptimal = "Đã tối ưu", applyButton = { target -> "Áp dụng ($target)" }, tryDisableAthena = "Thử tắt Athena",
    restore = "Khôi phục", notifPriorityTitle = "Ứng dụng ưu tiên thông báo",
    notifPriorityDesc = "Messenger & Google Play Services cần luôn ở trạng thái Đã tối ưu.",
    addApp = "Thêm app", appNotInstalled = "Chưa cài", needsFix = "Cần fix",
    dozeWhitelisted = "Doze: Whitelist", dozeRestricted = "Doze: Giới hạn",
    btnFixAllBackground = "Fix nền & Doze", appInfo = "Chi tiết app",
    caffeineTitle = "Caffeine (Giữ sáng màn hình)",
    caffeineDesc = "Giữ màn hình sáng 5–30 phút, 1 giờ, 2 giờ hoặc đến khi tắt. Nút nguồn/khóa màn hình vẫn được tôn trọng. Có thể thêm Tile Caffeine & Volume vào Quick Settings.",
    off = "Tắt", forever = "Vô hạn", realmeNphSection = "Mở nhanh cài đặt ẩn Realme / ColorOS",
    realmeNphDesc = "Truy cập nhanh các trang cài đặt hệ thống quan trọng mà không cần tìm thủ công.",
    devOptionsCard = "Tùy chọn nhà phát triển",
    shizukuTip = "Kéo xuống gần cuối bật \"Tắt giám sát quyền\" cho Shizuku",
    wirelessDebugging = "Gỡ lỗi không dây (Wireless Debugging)",
    wirelessDebuggingDesc = "Bật gỡ lỗi Wi-Fi hoặc ghép nối thiết bị cho Shizuku / ADB",
    privateDns = "DNS riêng tư (Private DNS)",
    privateDnsDesc = "Mở thẳng cài đặt DNS riêng tư trên Realme / ColorOS",
    btnBuildNumber = "Số bản dựng (Build Number)",
    btnBuildNumberDesc = "Mở Giới thiệu thiết bị → cuộn xuống Phiên bản → bấm 7 lần Số bản dựng",
    autoLaunch = "Tự khởi chạy (Auto-Launch)",
    autoLaunchDesc = "Bật cho Messenger, Google Play Services, Zalo...",
    bgBatteryUsage = "Quản lý chạy nền (Background Battery)",
    bgBatteryUsageDesc = "Cho phép hoạt động nền & không tối ưu hóa pin",
    sleepStandbyOpt = "Tối ưu hóa chế độ chờ khi ngủ",
    sleepStandbyOptDesc = "Tắt Sleep Standby Optimization để không rớt mạng ban đêm",
    androidOptimization = "Danh sách miễn tối ưu pin Android",
    androidOptimizationDesc = "Kiểm tra Don't optimize của hệ thống",
    fcmDiagnostics = "Kiểm tra kết nối FCM (*#*#426#*#*)",
    fcmDiagnosticsDesc = "Copy mã & mở bàn phím gọi điện để xem trạng thái Push FCM",
    shizukuCmdLog = { count -> "Nhật ký lệnh Shizuku ($count)" }, clearLog = "Xóa log",
    noLog = "Chưa có lệnh nào được thực thi.", addPriorityApp = "Thêm ứng dụng cần theo dõi",
    priorityAppSearchHint = "Tìm tên app hoặc package...", close = "Đóng",
    checkingUpdate = "Đang kiểm tra bản cập nhật...", upToDate = "Bạn đang dùng phiên bản mới nhất.",
    updateFailed = { err -> "Không thể kiểm tra cập nhật: $err" },
    updateDownloadFailed = { err -> "Tải bản cập nhật thất bại: $err" },
    updateMandatoryTitle = { ver -> "Bắt buộc cập nhật v$ver" },
    updateAvailableTitle = { ver -> "Có bản cập nhật mới v$ver" },
    updateDownloading = { count -> "Đang tải $count%" }, updateNow = "Cập nhật ngay", updateLater = "Để sau"
)

/**
 * English set, the result for EN and for SYSTEM under any non-Vietnamese default locale. It must
 * pass every named argument the Vietnamese set passes, since both build the same AppStrings.
 * appTitle is the same text in both sets. updateDownloading places its number before a percent
 * sign, so 42 gives "Downloading 42%". The lambda does no range check, so any integer the caller
 * passes is shown as given.
 */
private val enStrings = AppStrings(
    isVi = false, appTitle = "Realme China ROM Notice Fix", tabOverview = "Overview", tabApps = "Apps",
    tabTools = "Tools", refresh = "Refresh", systemTheme = "System", langVi = "Tiếng Việt", langEn = "English",
    shizukuReadyTitle = "Shizuku Ready",
    shizukuReadyDesc = "Shell privileges (UID 2000) active for automated background fixes.",
    shizukuPermissionTitle = "Shizuku Permission Needed",
    shizukuPermissionDesc = "Tap below to allow NoticeFix to run commands via Shizuku.",
    shizukuConnecting = "Connecting to Shizuku...", shizukuBinding = "Binding UserService...",
    shizukuNotRunning = "Shizuku Not Running", shizukuNotRunningDesc = "Open Shizuku and start it via Wireless Debugging.",
    shizukuNotInstalled = "Shizuku Not Installed",
    shizukuNotInstalledDesc = "Install Shizuku to run ADB fixes directly on-device without root.",
    grantShizuku = "Grant Shizuku", openShizuku = "Open Shizuku", downloadShizuku = "Get Shizuku",
    devOptions = "Dev Options", quickFix = "CN ROM Quick Optimize",
    quickFixChecklist = "Core parameters are optimized. Also keep Auto-Launch on and lock apps in Recents.",
    quickFixPending = { count -> "$count items need optimization (Doze whitelist, AppOps, Sleep Standby, Freezer)." },
    quickFixNeedShizuku = "Connect Shizuku to auto-whitelist apps, unlock background execution, and lift GMS limits.",
    btnOptimizeAll = "Fix All (Messenger + GMS + System)", rnhSystem = "Realme / ColorOS System Checks",
    statusOptimal = "Optimal", applyButton = { target -> "Apply ($target)" },
    tryDisableAthena = "Try Disable Athena", restore = "Restore",
    notifPriorityTitle = "Notification Priority Apps",
    notifPriorityDesc = "Messenger & Google Play Services should remain Optimal.", addApp = "Add App",
    appNotInstalled = "Not installed", needsFix = "Needs fix", dozeWhitelisted = "Doze: Whitelisted",
    dozeRestricted = "Doze: Restricted", btnFixAllBackground = "Fix Bg & Doze", appInfo = "App Info",
    caffeineTitle = "Caffeine (Keep Screen On)",
    caffeineDesc = "Keep the screen awake for 5–30 minutes, 1h, 2h or until stopped. The power/lock button is respected. Add Caffeine & Volume tiles in Quick Settings.",
    off = "Off", forever = "Forever",
    realmeNphSection = "Realme / ColorOS Hidden Settings",
    realmeNphDesc = "Jump directly to important system screens without digging through menus.",
    devOptionsCard = "Developer Options",
    shizukuTip = "Scroll near the bottom and enable \"Disable permission monitoring\" for Shizuku",
    wirelessDebugging = "Wireless Debugging",
    wirelessDebuggingDesc = "Enable Wi-Fi debugging or pair device for Shizuku / ADB",
    privateDns = "Private DNS",
    privateDnsDesc = "Open Private DNS settings directly on Realme / ColorOS",
    btnBuildNumber = "Build Number (About Device)",
    btnBuildNumberDesc = "Open About device → scroll to Version → tap Build number 7 times",
    autoLaunch = "Auto-Launch", autoLaunchDesc = "Enable for Messenger, Google Play Services, Zalo...",
    bgBatteryUsage = "Background Battery Usage",
    bgBatteryUsageDesc = "Allow background activity & disable battery optimization",
    sleepStandbyOpt = "Sleep Standby Optimization",
    sleepStandbyOptDesc = "Disable Sleep Standby Optimization to keep overnight connections alive",
    androidOptimization = "Android Battery Optimization",
    androidOptimizationDesc = "Review system Don't optimize list",
    fcmDiagnostics = "FCM Diagnostics (*#*#426#*#*)",
    fcmDiagnosticsDesc = "Copy code & open dialer to inspect Push FCM connection",
    shizukuCmdLog = { count -> "Shizuku Command Log ($count)" }, clearLog = "Clear",
    noLog = "No commands executed yet.", addPriorityApp = "Track Additional App",
    priorityAppSearchHint = "Search app name or package...", close = "Close",
    checkingUpdate = "Checking for updates...", upToDate = "You are on the latest version.",
    updateFailed = { err -> "Update check failed: $err" },
    updateDownloadFailed = { err -> "Download failed: $err" },
    updateMandatoryTitle = { ver -> "Required Update v$ver" },
    updateAvailableTitle = { ver -> "Update Available v$ver" },
    updateDownloading = { count -> "Downloading $count%" }, updateNow = "Update Now", updateLater = "Later"
)

/**
 * Maps a language setting to one of the two prebuilt sets without allocating anything. Every call
 * that resolves to the same language returns the identical instance, so callers can compare
 * results by reference.
 */
fun resolveStrings(language: AppLanguage): AppStrings {
    // The when is used as an expression and has no else branch, so it must cover every AppLanguage
    // case. Adding a new case to AppLanguage therefore stops this from compiling until the new
    // case is handled here.
    val isVi = when (language) {
        AppLanguage.VI -> true
        AppLanguage.EN -> false
        // Only the language part of the default locale is checked, so vi and vi_VN both count as
        // Vietnamese, while en_US or fr_FR fall through to English. Kotlin's lowercase() without
        // arguments uses invariant case rules, so the check does not vary with the default
        // locale's own casing. Locale.getDefault() is read on every call, so a locale change
        // between calls can change the result.
        AppLanguage.SYSTEM -> Locale.getDefault().language.lowercase().startsWith("vi")
    }
    // Returns the shared private instance itself. A caller that stores the result keeps the old
    // set after the language setting or the system locale changes, unless it calls this function
    // again.
    return if (isVi) viStrings else enStrings
}
